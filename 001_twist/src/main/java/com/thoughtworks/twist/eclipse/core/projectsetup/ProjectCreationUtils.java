package com.thoughtworks.twist.eclipse.core.projectsetup;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;

/**
 * Helpers for setting up a newly created project.
 */
public class ProjectCreationUtils {

	/**
	 * Adds the nature to the project's description, after the natures it has; a nature the project
	 * already has is not added again. Adding a nature runs its configure().
	 */
	public static void addNature(String natureId, IProject project) throws CoreException {
		if (project.hasNature(natureId)) {
			return;
		}
		IProjectDescription description = project.getDescription();
		String[] natures = description.getNatureIds();
		// Existing natures keep their order and the new one goes last, e.g. [a, b] becomes [a, b,
		// n].
		String[] newNatures = new String[natures.length + 1];
		System.arraycopy(natures, 0, newNatures, 0, natures.length);
		newNatures[natures.length] = natureId;
		description.setNatureIds(newNatures);
		// The description takes effect only when it is set back on the project. A null monitor
		// means no progress is reported.
		project.setDescription(description, null);
	}
}

package com.thoughtworks.twist.language.core;

import com.thoughtworks.twist.driver.common.TwistClasspathContainerFactory;
import com.thoughtworks.twist.driver.core.ContainerInitializer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Puts Twist's classpath containers (core, driver) on a language project: the container entry in
 * the project's classpath and the container's libraries registered with JDT.
 */
public class LanguageContainerInitializer {

	/**
	 * Appends the container entry to the project's classpath unless it is already there, then
	 * (re)creates the container.
	 */
	public void addContainerToClasspath(ContainerInitializer containerInitializer, IProject project) throws CoreException {
		IJavaProject javaProject = JavaCore.create(project);
		IPath containerPath = containerInitializer.getPluginPath();
		IClasspathEntry[] classpath = javaProject.getRawClasspath();
		// The check keeps repeated calls from adding a second entry for the same container.
		if (!hasEntry(classpath, containerPath)) {
			IClasspathEntry[] newClasspath = new IClasspathEntry[classpath.length + 1];
			System.arraycopy(classpath, 0, newClasspath, 0, classpath.length);
			// The entry goes last, after the source folder, the JRE and any earlier containers.
			newClasspath[classpath.length] = JavaCore.newContainerEntry(containerPath);
			// This overload keeps the project's output location.
			javaProject.setRawClasspath(newClasspath, null);
		}
		// Runs even when the entry was already there, so every call rebuilds the container's
		// libraries.
		createContainer(containerInitializer, project);
	}

	private boolean hasEntry(IClasspathEntry[] classpath, IPath containerPath) {
		for (IClasspathEntry entry : classpath) {
			// Only a container entry of that path counts; a library entry at the same path does
			// not.
			if (entry.getEntryKind() == IClasspathEntry.CPE_CONTAINER && entry.getPath().equals(containerPath)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds the container from the initializer's entries and sets it for the project under the
	 * initializer's path. A failure is rethrown unchecked.
	 */
	public void createContainer(ContainerInitializer containerInitializer, IProject project) {
		IPath containerPath = containerInitializer.getPluginPath();
		try {
			IClasspathContainer container = new TwistClasspathContainerFactory(containerInitializer, project, containerPath)
					.getTwistClassPathContainer();
			JavaCore.setClasspathContainer(containerPath, new IJavaProject[] { JavaCore.create(project) },
					new IClasspathContainer[] { container }, null);
		} catch (CoreException e) {
			// Rethrown unchecked, so callers need not declare CoreException.
			throw new RuntimeException(e);
		}
	}

	/**
	 * True when JDT has a container for the initializer's path on this project, either set before
	 * or supplied by a registered JDT initializer for that path.
	 */
	public boolean isContainerInitialized(ContainerInitializer containerInitializer, IProject project) {
		try {
			// Asking may run a registered JDT initializer for the path, not only return a
			// container set earlier.
			return JavaCore.getClasspathContainer(containerInitializer.getPluginPath(), JavaCore.create(project)) != null;
		} catch (JavaModelException e) {
			// A model failure counts as not initialized.
			return false;
		}
	}
}

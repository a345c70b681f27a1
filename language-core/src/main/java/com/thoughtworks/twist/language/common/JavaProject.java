package com.thoughtworks.twist.language.common;

import com.thoughtworks.twist.eclipse.core.projectsetup.ProjectCreationUtils;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;

/**
 * Makes a Twist project a Java project: the Java nature, source folder "src", output folder "bin"
 * and the default JRE.
 */
public class JavaProject {

	public static final String SOURCE_FOLDER = "src";
	public static final String OUTPUT_FOLDER = "bin";

	private final IProject project;

	public JavaProject(IProject project) {
		this.project = project;
	}

	/**
	 * Opens the project if needed. The classpath is replaced by the source folder and the JRE;
	 * Twist's containers are added to it afterwards.
	 */
	public void createJavaProject() throws CoreException {
		if (!project.isOpen()) {
			// Folders cannot be created in a closed project, nor its classpath set.
			project.open(null);
		}
		ProjectCreationUtils.addNature(JavaCore.NATURE_ID, project);
		IFolder sourceFolder = createFolder(SOURCE_FOLDER);
		IFolder outputFolder = createFolder(OUTPUT_FOLDER);
		IJavaProject javaProject = JavaCore.create(project);
		// Earlier raw classpath entries are dropped; only these two remain until the containers
		// are added.
		IClasspathEntry[] classpath = { JavaCore.newSourceEntry(sourceFolder.getFullPath()),
				JavaRuntime.getDefaultJREContainerEntry() };
		javaProject.setRawClasspath(classpath, outputFolder.getFullPath(), null);
	}

	/**
	 * The folder may also be made meanwhile by another job (the Smart Folders view makes "src" for
	 * a new project); then that one is taken.
	 */
	private IFolder createFolder(String name) throws CoreException {
		IFolder folder = project.getFolder(name);
		try {
			if (!folder.exists()) {
				// The creation may fail if the folder appears between the check and this call.
				folder.create(true, true, null);
			}
		} catch (CoreException e) {
			// Only a failure that leaves no folder is rethrown.
			if (!folder.exists()) {
				throw e;
			}
		}
		return folder;
	}
}

/*
 * Builds a classpath container for a Java project from a driver-supplied ContainerInitializer and
 * binds it in JDT. initialize asks the subclass for that initializer and hands it, with the
 * project and the initializer's plugin path, to TwistClasspathContainerFactory. It then sets the
 * resulting container on the given container path for this single project and saves the project.
 */
package com.thoughtworks.twist.driver.common;

import com.thoughtworks.twist.driver.core.ContainerInitializer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.ClasspathContainerInitializer;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

public abstract class AbstractDriverClasspathContainerInitializer extends
		ClasspathContainerInitializer {
	public AbstractDriverClasspathContainerInitializer() {
	}

	public void initialize(IPath containerPath, IJavaProject project)
			throws CoreException {
		ContainerInitializer driverInitializer = getDriverContainerInitializer();
		TwistClasspathContainerFactory twistClasspathContainerFactory = new TwistClasspathContainerFactory(
				driverInitializer, project.getProject(), driverInitializer
						.getPluginPath());
		IClasspathContainer containerPage = twistClasspathContainerFactory
				.getTwistClassPathContainer();
		JavaCore.setClasspathContainer(containerPath,
				new IJavaProject[] { project },
				new IClasspathContainer[] { containerPage }, null);
		project.save(null, true);
	}

	/**
	 * Supplies the entries, description and plugin path used each time initialize runs.
	 */
	protected abstract ContainerInitializer getDriverContainerInitializer();
}

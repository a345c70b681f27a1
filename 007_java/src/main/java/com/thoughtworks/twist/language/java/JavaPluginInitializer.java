/*
 * Configures Eclipse projects for the Java language. initialize initializes the default Java
 * classpath container for the project and then appends a container entry for it to the raw
 * classpath before saving the project. canWorkWith accepts only open projects that have the JDT
 * Java nature and lack the Groovy nature.
 */
package com.thoughtworks.twist.language.java;

import com.thoughtworks.twist.eclipse.core.language.ITwistLanguageConfigurer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

public class JavaPluginInitializer implements ITwistLanguageConfigurer
{
	@Override
	public void initialize(IProject project) throws CoreException
	{
		IJavaProject javaProject = JavaCore.create(project);
		try
		{
			// The container is initialized before its entry is added, so the project refers to a
			// container that already resolves.
			new JavaClasspathContainerInitializer().initialize(JavaClasspathContainerInitializer.JAVA_DEFAULT_PATH, javaProject);
			IClasspathEntry[] rawClasspath = javaProject.getRawClasspath();
			List<IClasspathEntry> classpath = new ArrayList<IClasspathEntry>(Arrays.asList(rawClasspath));
			// The entry is appended after all existing raw classpath entries.
			classpath.add(JavaCore.newContainerEntry(JavaClasspathContainerInitializer.JAVA_DEFAULT_PATH));
			javaProject.setRawClasspath(classpath.toArray(new IClasspathEntry[] {}), null);
			javaProject.save(null, true);
		}
		catch (Exception e)
		{
			// Every failure, checked or not, is rethrown as a RuntimeException.
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean canWorkWith(IProject project)
	{
		try
		{
			if (project.isOpen() && project.hasNature("org.eclipse.jdt.core.javanature") && !project.hasNature("org.eclipse.jdt.groovy.core.groovyNature"))
			{
				return true;
			}
		}
		catch (CoreException e)
		{
		}
		// A CoreException from the nature checks also ends here, so such a project is treated as
		// unsupported.
		return false;
	}

	@Override
	public String name()
	{
		return "Java";
	}

}

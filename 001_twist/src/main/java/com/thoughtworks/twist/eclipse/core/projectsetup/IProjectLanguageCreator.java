/*
 * Interface for creating a language project from a Twist project handle and adding its nature to a
 * project.
 */
package com.thoughtworks.twist.eclipse.core.projectsetup;

import org.eclipse.core.resources.IProject;

public interface IProjectLanguageCreator {

	void createLangaugeProject(IProject twistProjectHandle);
	void addLanguageProjectNature(IProject createdProject);
}

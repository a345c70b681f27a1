/*
 * Contract a driver implements for Twist projects: initialize sets up a project with a language
 * container initializer, createProject builds one from driver options and a language creator, and
 * canCreateProject says whether creation is available.
 */
package com.thoughtworks.twist.eclipse.core.driver;

import com.thoughtworks.twist.driver.core.ITwistDriverOptions;
import com.thoughtworks.twist.eclipse.core.projectsetup.IProjectLanguageCreator;
import com.thoughtworks.twist.language.core.LanguageContainerInitializer;

import org.eclipse.core.resources.IProject;

public interface ITwistDriverInitializer {

    public static final String DRIVER_INITIALIZATION_EXTENSION_POINT = "configurationClass";

    void initialize(IProject project, LanguageContainerInitializer languageContainerInitializer);

    void createProject(IProject project, ITwistDriverOptions options, IProjectLanguageCreator projectLanguageCreator);

    boolean canCreateProject();
	
}

/*
 * Adds the driver's classpath container to an existing project when initialized, and declines to
 * create projects: canCreateProject is false and createProject does nothing.
 */
package com.thoughtworks.twist.driver.frankenstein;

import com.thoughtworks.twist.driver.core.ITwistDriverOptions;
import com.thoughtworks.twist.eclipse.core.driver.ITwistDriverInitializer;
import com.thoughtworks.twist.eclipse.core.projectsetup.IProjectLanguageCreator;
import com.thoughtworks.twist.language.core.LanguageContainerInitializer;

import org.eclipse.core.resources.IProject;

@Deprecated
public class FrankensteinPluginConfigurer implements ITwistDriverInitializer {

  public boolean canCreateProject() {
    return false;
  }

  public void createProject(IProject project, ITwistDriverOptions driverOptions, IProjectLanguageCreator languageProjectCreator) {
  }

  public void initialize(IProject project, LanguageContainerInitializer langaugeContainer) {
    try {
      langaugeContainer.addContainerToClasspath(new FrankensteinClasspathContainerInitializer(), project);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}

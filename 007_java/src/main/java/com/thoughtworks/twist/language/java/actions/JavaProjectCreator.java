/*
 * Sets up the Java side of a Twist project by calling JavaProject.createJavaProject; a
 * CoreException is printed rather than rethrown, so callers get no failure signal, and adding a
 * project nature does nothing.
 */
package com.thoughtworks.twist.language.java.actions;

import com.thoughtworks.twist.eclipse.core.projectsetup.IProjectLanguageCreator;
import com.thoughtworks.twist.language.common.JavaProject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class JavaProjectCreator implements IProjectLanguageCreator {

    public void createLangaugeProject(IProject project) {
        try {
            JavaProject javaProject = new JavaProject(project);
            javaProject.createJavaProject();
        } catch (CoreException e) {
            e.printStackTrace();
        }
    }

    public void addLanguageProjectNature(IProject project) {
    }
}

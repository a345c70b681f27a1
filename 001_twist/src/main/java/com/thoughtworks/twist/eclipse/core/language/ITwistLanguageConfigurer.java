/*
 * Contract by which a language claims a project, sets it up and reports the name that the registry
 * matches.
 */
package com.thoughtworks.twist.eclipse.core.language;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public interface ITwistLanguageConfigurer {
    void initialize(IProject project) throws CoreException;

    boolean canWorkWith(IProject project);

    String name();
}

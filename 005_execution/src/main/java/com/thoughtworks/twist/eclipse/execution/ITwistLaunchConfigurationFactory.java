/*
 * Declares one factory method that builds an Eclipse launch configuration from a project, string
 * parameters and scenario files, and may throw any exception.
 */
package com.thoughtworks.twist.eclipse.execution;

import java.io.File;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunchConfiguration;

public interface ITwistLaunchConfigurationFactory {

    public ILaunchConfiguration create(IProject project, Map<String, String> launchParameters, File[] scenariosToLaunch) throws Exception;

}

/*
 * Java launch delegate for scenario runs. It takes the normal program arguments and appends the
 * port from HookExecutionListeners and the quoted OS path of the twist.properties file that the
 * workspace finds in the launched project's source.
 */
package com.thoughtworks.twist.eclipse.ui.execution;

import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.project.TwistWorkspace;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jdt.launching.JavaLaunchDelegate;

public class NewScenarioLaunchConfigurationDelegate extends JavaLaunchDelegate {

	@Override
	  public String getProgramArguments(ILaunchConfiguration configuration) throws CoreException {   
	    HookExecutionListeners hookExecutionListeners = new HookExecutionListeners(configuration);
	    TwistWorkspace twistWorkspace = TwistCorePlugin.getDefault().getTwistWorkspace();
	    String propertiesFile = twistWorkspace.findInSource(hookExecutionListeners.project(configuration), "twist.properties").getLocation().toOSString();
	    
	    // Appends a space, the port, then the path in double quotes, so a path containing spaces
	    // stays one argument.
	    return super.getProgramArguments(configuration)
	        + " " + hookExecutionListeners.getPort() + " \"" + escapeQuotes(propertiesFile) + "\"";
	  }
	
	/**
	 * Puts a backslash before every double quote, so a"b becomes a\"b and a quote in the path
	 * cannot end the surrounding quoted argument early.
	 */
	private String escapeQuotes(String original) {
		StringBuilder builder = new StringBuilder();
		for(int i = 0; i < original.length(); i++) {
			if (original.charAt(i) == '"') {
				builder.append('\\');
			}
			builder.append(original.charAt(i));
		}
		
		return builder.toString();
	}

}

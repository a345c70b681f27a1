/*
 * Finds or creates the Eclipse launch configuration used to run a set of scenario files in a
 * project. create hands off to getConfiguration, which first looks through all configurations of
 * one fixed launch type for one with the same project name and the same set of canonical scenario
 * paths. A match gets the new launch_config map, the CONF_FOLDER attribute and blank program
 * arguments, and is then saved. With no match, a new configuration is built with the project,
 * canonical paths, main class, VM arguments and background flag. Save failures surface as
 * RuntimeException, while lookup failures only lead to a new configuration being created.
 */
package com.thoughtworks.twist.eclipse.core.projectsetup;

import com.thoughtworks.twist.core.ScenarioExecutorMain;
import com.thoughtworks.twist.core.TwistProperties;
import com.thoughtworks.twist.eclipse.execution.ITwistLaunchConfigurationFactory;
import com.thoughtworks.twist.eclipse.ui.execution.PreferenceInitializer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;

public class JavaLaunchConfigurationFactory implements ITwistLaunchConfigurationFactory {

	/**
	 * Attribute key under which buildProgramArguments stores the folder value "conf".
	 */
	private static final String CONF_FOLDER = "CONF_FOLDER";

	public ILaunchConfiguration create(IProject project, Map<String, String> launchConfig, File[] scenarios) {
		return getConfiguration(project, launchConfig, scenarios);
	}
	
	private ILaunchConfiguration getConfiguration(IProject project, Map<String, String> launchConfig, File... scenarios) {
		ILaunchConfiguration config = findExistingConfigurationFor(project, scenarios);

		if (config == null) {
			return createConfiguration(project, launchConfig, scenarios);
		} else {
			// Reuse branch: edits a working copy of the matching configuration, so the saved one
			// changes only at doSave.
			try {
				ILaunchConfigurationWorkingCopy workingCopy = config.getWorkingCopy();
				workingCopy.setAttribute("launch_config", launchConfig);
				buildProgramArguments(workingCopy);

				String arguments = workingCopy.getAttribute(IJavaLaunchConfigurationConstants.ATTR_PROGRAM_ARGUMENTS, "");

				// Program arguments left on a reused configuration are blanked; the attribute is
				// written only when it is not already empty.
				if (arguments.length() > 0) {
					workingCopy.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROGRAM_ARGUMENTS, "");
				}

				return workingCopy.doSave();
			} catch (CoreException e) {
				throw new RuntimeException("Unable to create a launch configuration", e);
			}
		}
	}
	
	/**
	 * Returns the first configuration whose project name and scenario set both match. A
	 * CoreException or IOException (from getCanonicalPath) is swallowed and gives null, so the
	 * caller then creates a fresh configuration.
	 */
	private ILaunchConfiguration findExistingConfigurationFor(IProject project, File... scenarios) {
		try {
			for (ILaunchConfiguration candidate : existingTwistLaunchConfigurations()) {
				String candidateProjectName = candidate.getAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, "");

				if (candidateProjectName.equals(project.getName()) && configurationWasFor(candidate, scenarios)) {
					return candidate;
				}
			}
		} catch (CoreException e) {
		} catch (IOException e) {
		}
		return null;
	}

	/**
	 * Order-insensitive match on canonical paths: sizes must be equal and each requested path must
	 * be in the stored list. Because only size and membership are checked, stored [a, b] and
	 * requested [a, a] also match.
	 */
	@SuppressWarnings("unchecked")
	private boolean configurationWasFor(ILaunchConfiguration candidate, File[] scenarios) throws CoreException, IOException {
		// A configuration with no stored list yields an empty list, so it matches only an empty
		// scenario array.
		List<String> scenarioFiles = (List<String>) candidate.getAttribute("scenario_files_to_launch", new ArrayList<String>());
		if (scenarioFiles.size() != scenarios.length) {
			return false;
		}
		
		for (File scenario : scenarios) {
			if (!scenarioFiles.contains(scenario.getCanonicalPath())) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Both lookup and creation use getConfigurationType, so they always work on the same
	 * configuration type.
	 */
	private ILaunchConfiguration[] existingTwistLaunchConfigurations() throws CoreException {
		ILaunchConfigurationType configType = getConfigurationType();
		ILaunchConfiguration[] configurations = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurations(configType);
		return configurations;
	}

	private ILaunchConfiguration createConfiguration(IProject project, Map<String, String> launchConfig, File... scenarios) {
		ILaunchConfiguration config = null;

		try {
			ILaunchConfigurationType configType = getConfigurationType();

			// A null container stores the configuration locally in the workspace metadata; the
			// launch manager adjusts the display name so it does not clash with existing names.
			ILaunchConfigurationWorkingCopy wc = configType.newInstance(null, DebugPlugin.getDefault()
					.getLaunchManager().generateUniqueLaunchConfigurationNameFrom(createConfigNameWithTagsIfNeeded(scenarios)));

			wc.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, project.getName());
			// Stored as canonical paths so that configurationWasFor can find this configuration
			// again for the same files.
			wc.setAttribute("scenario_files_to_launch", canonicalScenarioFilePaths(scenarios));
			wc.setAttribute(IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME, ScenarioExecutorMain.class.getName());
			// VM arguments are the preference JVM arguments, then a space, then the current Twist
			// properties' scenario JVM arguments.
			String debugVM = new PreferenceInitializer().getJVMArgs();
			wc.setAttribute(IJavaLaunchConfigurationConstants.ATTR_VM_ARGUMENTS, debugVM + " "
					+ TwistProperties.getCurrent().getJVMArgumentsForScenarios());
			wc.setAttribute("launch_config", launchConfig);

			// Sets the debug UI attribute that runs the launch in the background.
			wc.setAttribute("org.eclipse.debug.ui.ATTR_LAUNCH_IN_BACKGROUND", true);
			// Clears any resource mapping on the new configuration.
			wc.setMappedResources(null);

			buildProgramArguments(wc);
			config = wc.doSave();
			return config;
		} catch (CoreException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Base name built from the scenario count: one file gives "a.scn"; two give "a.scn, b.scn";
	 * five give "a.scn and 4 others"; an empty array gives "Scenario".
	 */
	private String createConfigNameWithTagsIfNeeded(File[] scenarios) {
		if (scenarios.length == 1) {
			return scenarios[0].getName();
		} else if (scenarios.length == 2)
			return scenarios[0].getName() + ", " + scenarios[1].getName();
		else if (scenarios.length > 2) {
			return scenarios[0].getName() + " and " + (scenarios.length - 1) + " others";
		} else {
			return "Scenario";
		}
	}
	
	private List<String> canonicalScenarioFilePaths(File[] scenarios) throws IOException {
		List<String> result = new ArrayList<String>();

		for (File scenario : scenarios) {
			result.add(scenario.getCanonicalPath());
		}

		return result;
	}

	/**
	 * Writes only the CONF_FOLDER attribute with "conf"; no program-argument string is built here.
	 */
	private void buildProgramArguments(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute(CONF_FOLDER, "conf");
	}

	private String createConfigNameWithTagsIfNeeded() {
		return "Scenario";
	}
	
	/**
	 * Looks up the launch type by its fixed identifier through the default DebugPlugin's launch
	 * manager.
	 */
	private ILaunchConfigurationType getConfigurationType() {

	  return DebugPlugin.getDefault()
	  .getLaunchManager().getLaunchConfigurationType("com.thoughtworks.twist.eclipse.ui.launch.scenarioLaunchConfigurationType");

	}

}

/*
 * Prepares a PDE Eclipse launch configuration that runs the given scenario files. create asks the
 * nested shortcut for a "run" configuration, which reads use_product, product and application from
 * the project properties. The shortcut either reuses a matching configuration or has a new one
 * made, and writes those three values into it. create then adds JVM arguments, the launch map,
 * canonical scenario paths, the project name and the clearing flags, and saves. isGoodMatch
 * decides which existing configuration counts as a match.
 */
package com.thoughtworks.twist.driver.swtbot;

import com.thoughtworks.twist.eclipse.core.projectsetup.TwistProjectProperties;
import com.thoughtworks.twist.eclipse.execution.ITwistLaunchConfigurationFactory;
import com.thoughtworks.twist.eclipse.ui.execution.PreferenceInitializer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.pde.ui.launcher.EclipseLaunchShortcut;

public class SWTBotLaunchConfigurationFactory implements ITwistLaunchConfigurationFactory {

	public ILaunchConfiguration create(IProject project, Map<String, String> launchConfig, File[] scenarios) throws Exception {

		ILaunchConfiguration config = new SWTBotLaunchShortcut(project).findLaunchConfiguration("run");

		// Attributes are set on a working copy, and doSave writes them back to the configuration
		// that is returned.
		ILaunchConfigurationWorkingCopy workingCopy = config.getWorkingCopy();
		workingCopy.setAttribute(IJavaLaunchConfigurationConstants.ATTR_VM_ARGUMENTS, new PreferenceInitializer().getJVMArgs());
		workingCopy.setAttribute("launch_config", launchConfig);
		// Canonical paths resolve relative segments and links, so the same file always yields the
		// same string. An IOException from any file aborts create.
		workingCopy.setAttribute("scenario_files_to_launch", canonicalScenarioFilePaths(scenarios));
		workingCopy.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, project.getName());

		// These PDE attributes clear the workspace and the configuration area on each launch
		// without asking.
		workingCopy.setAttribute("askclear", false);
		workingCopy.setAttribute("clearConfig", true);
		workingCopy.setAttribute("clearws", true);


		workingCopy.doSave();
		return config;
	}

	/**
	 * Keeps the input order. An empty array gives an empty list.
	 */
	private List<String> canonicalScenarioFilePaths(File[] scenarios) throws IOException {
		List<String> result = new ArrayList<String>();
		for (File scenario : scenarios) {
			result.add(scenario.getCanonicalPath());
		}
		return result;
	}

	private static class SWTBotLaunchShortcut extends EclipseLaunchShortcut {
		
		private Boolean useProduct;
		private String productId;
		private String applicationId;


		public SWTBotLaunchShortcut(IProject project) {
			// Boolean.valueOf returns true only for "true" in any case, so a missing or other
			// use_product value means application mode.
			TwistProjectProperties projectProperties = TwistProjectProperties.forProject(project);
			projectProperties.driver().options();
			this.useProduct = Boolean.valueOf(projectProperties.propertiesFile().value("use_product"));
			this.productId = projectProperties.propertiesFile().value("product");
			this.applicationId = projectProperties.propertiesFile().value("application");
		}

		/**
		 * The superclass reuses a configuration accepted by isGoodMatch or makes a new one.
		 * Overwriting the three attributes and saving keeps a reused configuration in step with
		 * the current project settings. A CoreException is rethrown unchecked and reaches create's
		 * caller.
		 */
		protected ILaunchConfiguration findLaunchConfiguration(String mode) {
			ILaunchConfiguration findLaunchConfiguration = super.findLaunchConfiguration(mode);
			try {
				ILaunchConfigurationWorkingCopy workingCopy = findLaunchConfiguration.getWorkingCopy();
				workingCopy.setAttribute("useProduct", useProduct.booleanValue());
				workingCopy.setAttribute("product", productId);
				workingCopy.setAttribute("application", applicationId);
				workingCopy.doSave();
				return findLaunchConfiguration;

			} catch (CoreException e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		protected boolean isGoodMatch(ILaunchConfiguration configuration) {
			try {
				// Application mode applies when the configuration's useProduct is false or absent.
				// Two null ids match. For example, a configuration application of null with
				// applicationId "a" gives false.
				if (!configuration.getAttribute("useProduct", false)) {
					String configApp = configuration.getAttribute("application", (String) null);
					if (configApp == null && applicationId == null)
						return true;

					if (applicationId != null && applicationId.equals(configApp))
						return true;
					return false;
				}
				// Product mode matches only a non-null configuration product equal to productId,
				// so a null productId never matches.
				String thisProduct = configuration.getAttribute("product", (String) null);
				if (thisProduct != null && thisProduct.equals(productId))
					return true;
				return false;
			} catch (CoreException e) {
			}
			// Reached when reading an attribute throws, so such a configuration is treated as no
			// match.
			return false;
		}

		@Override
		protected String getLaunchConfigurationTypeName() {
			// The launch configuration type that the shortcut searches and creates.
			return "com.thoughtworks.twist.driver.swtbot.launcher.SWTBotLaunchConfig";
		}

	}

}

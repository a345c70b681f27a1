/*
 * Gives the SWTBot launch the standard PDE Eclipse application tabs, adding nothing.
 */
package com.thoughtworks.twist.driver.swtbot.launcher;

import org.eclipse.pde.ui.launcher.EclipseLauncherTabGroup;

@SuppressWarnings("restriction")
public class SWTBotLaunchConfigurationTabGroup extends EclipseLauncherTabGroup {
}

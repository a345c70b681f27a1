/*
 * Describes the SWTBot driver's classpath container with a fixed container path, description and
 * plugin id. It declares no dependency bundles, container entries or additional bundles: each of
 * those methods returns a new empty array or list, so the base class adds nothing beyond what it
 * derives from the plugin id.
 */
package com.thoughtworks.twist.driver.swtbot;

import com.thoughtworks.twist.driver.common.AbstractDriverContainerInitializer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class SwtbotContainerInitializer extends AbstractDriverContainerInitializer {

	@Override
	public IPath getPluginPath() {
		return new Path("com.thoughtworks.twist.driver.SWTBOT");
	}

	@Override
	public String description() {
		return "SWTBot Driver";
	}

	@Override
	protected String getPluginId() {
		return "com.thoughtworks.twist.driver.swtbot";
	}

	@Override
	protected String[] getDependencyBundles() {
		return new String[0];
	}

	@Override
	public List<IPath> getContainerEntries(IProject project) {
		return new ArrayList<IPath>();
	}

	@Override
	protected List<IPath> getAdditionalBundles(IProject project) {
		return new ArrayList<IPath>();
	}

}

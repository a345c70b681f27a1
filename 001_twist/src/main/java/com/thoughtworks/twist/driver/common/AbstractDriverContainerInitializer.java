/*
 * Base ContainerInitializer that lists a driver's classpath entries as bundle paths.
 * getContainerEntries puts the subclass's own plugin first, then two fixed core bundles, then the
 * subclass's dependency bundles, and finally any project-specific paths the subclass returns,
 * keeping that order. The source and attribute maps are empty by default, so entries get no source
 * attachment or extra attributes unless a subclass overrides them.
 */
package com.thoughtworks.twist.driver.common;

import com.thoughtworks.twist.driver.core.ContainerInitializer;
import com.thoughtworks.twist.eclipse.core.project.TwistCoreClasspathInitializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.internal.core.ClasspathAttribute;
import org.osgi.framework.Bundle;

public abstract class AbstractDriverContainerInitializer implements
		ContainerInitializer {

	public AbstractDriverContainerInitializer() {
	}

	public List<IPath> getContainerEntries(IProject project) {
		List<IPath> entries = new ArrayList<IPath>();
		entries.add(TwistCoreClasspathInitializer
				.getBundlePath(getPluginId()));
		addToEntries(entries, getBaseDependencyBundles());
		addToEntries(entries, getDependencyBundles());
		// These paths are appended as given rather than resolved through getBundlePath.
		entries.addAll(getAdditionalBundles(project));
		return entries;
	}

	private void addToEntries(List<IPath> entries,
			String[] dependencyBundles) {
		for (String pluginId : dependencyBundles) {
			entries.add(TwistCoreClasspathInitializer.getBundlePath(pluginId));
		}
	}

	protected abstract String getPluginId();

	private String[] getBaseDependencyBundles() {
		return new String[] {
				"com.thoughtworks.twist.driver.core",
				"com.thoughtworks.twist.language.core" };
	}

	protected abstract String[] getDependencyBundles();

	protected abstract List<IPath> getAdditionalBundles(IProject project);

	protected Bundle bundleFor(String bundle) {
		return Platform.getBundle(bundle);
	}

	/**
	 * A new empty map on each call, so no path has a source attachment unless overridden.
	 */
	public Map<IPath, IPath> getSourceToLibMap() {
		return new HashMap<IPath, IPath>();
	}

	public Map<IPath, ClasspathAttribute[]> getAttributesMap() {
		return new HashMap<IPath, ClasspathAttribute[]>();
	}

}

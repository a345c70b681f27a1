/*
 * Builds the list of filesystem paths that make up the Twist core classpath container for a
 * project. createContainer gathers the install locations of a fixed set of library bundles, then
 * the Twist core plugin, then ant.jar from the Ant bundle. The core plugin is expanded into
 * entries by TwistProjectCreator when installed as a directory, and added as a single path
 * otherwise. isValidClasspathContainer recognises the container by its one-segment ID path.
 */
package com.thoughtworks.twist.eclipse.core.project;

import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.projectsetup.TwistProjectCreator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class TwistCoreClasspathInitializer {

	/**
	 * Bundle symbolic names whose install locations are added, in this order, ahead of the core
	 * plugin and ant.jar.
	 */
	public static final String[] TWIST_BUNDLE_IDS = { 
		"org.apache.commons.lang",
		"org.apache.log4j",
		"com.springsource.org.apache.commons.logging",
		"org.springframework.core",
		"org.springframework.beans",
		"org.springframework.context",
		"org.springframework.aop",
		"org.springframework.expression",
		"com.springsource.org.apache.commons.collections",
		"org.slf4j"
	};
	
	public static final String TWIST_CORE_LIBRARY_ID = "com.thoughtworks.twist.CORE";

	public static final Path TWIST_CORE_LIBRARY_PATH = new Path(TWIST_CORE_LIBRARY_ID);
	
	public boolean isValidClasspathContainer(IPath path) {
		// Only a path of exactly one segment equal to the ID matches; null, or a longer path such
		// as the ID followed by another segment, is rejected.
		if (path != null && path.segmentCount() == 1 && TWIST_CORE_LIBRARY_ID.equals(path.segment(0))) {
			return true;
		}
		return false;
	}
	
	public List<IPath> createContainer(IProject project) {
		try {
			List<IPath> entries = getBundlePaths(TWIST_BUNDLE_IDS);
			addWorkspacePlugin(project, entries, "com.thoughtworks.twist.core", TwistCorePlugin.getTwistCore());
			addAntJar(entries);
			return entries;
		} catch (IOException e) {
			// An IOException from locating ant.jar is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	private void addWorkspacePlugin(IProject project, List<IPath> entries, String pluginId, Bundle bundle) {
		IPath bundlePath = getBundlePath(pluginId);
		// A directory location means the plugin is not a single jar, so TwistProjectCreator
		// computes its path entries; a jarred plugin is added as one path.
		if (bundlePath.toFile().isDirectory()) {
			try {
				List<IPath> createClassPathEntries = TwistProjectCreator.createPathEntries(project, pluginId, bundle, false);
				entries.addAll(createClassPathEntries);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		} else {
			entries.add(bundlePath);
		}
	}

	private void addAntJar(List<IPath> entries) throws IOException {
		Bundle antBundle = Platform.getBundle("org.apache.ant");
		entries.add(bundlePath(antBundle, "lib/ant.jar"));
   }

	/**
	 * Paths come back in the same order as the IDs given, one per ID.
	 */
	public static List<IPath> getBundlePaths(String... bundleIds) {
		ArrayList<IPath> result = new ArrayList<IPath>();
		for(String bundleId : bundleIds) {
			result.add(getBundlePath(bundleId));
		}
   	return result;
	}
	
	public static Path bundlePath(Bundle bundle, String jarPathInBundle) throws IOException {
		// FileLocator.toFileURL turns the bundle-relative entry URL into a file on disk, extracting
		// it from a jarred bundle; a missing entry makes getEntry return null.
		String path = FileLocator.toFileURL(bundle.getEntry(jarPathInBundle)).getPath();
		return new Path(path);
	}
	
	public static Path getBundlePath(String bundleId) {
		// Returns null when no bundle with that ID is installed.
		Bundle bundle = Platform.getBundle(bundleId);
		if (bundle == null) {
			return null;
		}
		// The bundle's install location as a file path, either a jar or an unpacked plugin
		// directory.
		Path bundlePath = new Path(FileLocator.getBundleFileLocation(bundle).get().toString());
		return bundlePath;
	}
}

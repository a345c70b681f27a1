package com.thoughtworks.twist.language.common;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.osgi.framework.Bundle;

/**
 * Classpath entries for installed bundles, as the language containers list them: one library entry
 * per bundle, at the bundle's jar or folder.
 */
public class TwistCoreJavaClasspathContainerInitializer {

	/**
	 * Null when no bundle with that id is installed.
	 */
	public static IClasspathEntry getBundleClasspath(String bundleId) {
		// Null for an id that no installed bundle has.
		Bundle bundle = Platform.getBundle(bundleId);
		if (bundle == null) {
			return null;
		}
		Optional<File> location = FileLocator.getBundleFileLocation(bundle);
		// A bundle with no file location gets no entry, the same as one that is not installed.
		if (location.isEmpty()) {
			return null;
		}
		// The jar or folder itself, with no source attachment.
		return JavaCore.newLibraryEntry(new Path(location.get().getAbsolutePath()), null, null);
	}

	/**
	 * Entries in the order of the ids; bundles that are not installed are left out.
	 */
	public static List<IClasspathEntry> getBundleClasspaths(String[] bundleIds) {
		List<IClasspathEntry> entries = new ArrayList<IClasspathEntry>();
		// An empty array gives an empty list; a repeated id gives a repeated entry.
		for (String bundleId : bundleIds) {
			IClasspathEntry entry = getBundleClasspath(bundleId);
			if (entry != null) {
				entries.add(entry);
			}
		}
		return entries;
	}
}

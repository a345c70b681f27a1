package com.thoughtworks.twist.language.common;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.ClasspathContainerInitializer;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.osgi.framework.Bundle;

/**
 * JDT initializer of a language's classpath container: the subclass builds the container from its
 * bundles; this class registers it and supplies the entries every language container shares.
 */
public abstract class AbstractTwistClasspathContainerInitializer extends ClasspathContainerInitializer {

	/**
	 * The bundle every language container ends with.
	 */
	public static final String COMMON_LANGUAGE_BUNDLE_ID = "com.thoughtworks.twist.language.core";

	/**
	 * JDT calls this for one path and project, and the container is set for that project only.
	 */
	public void initialize(IPath containerPath, IJavaProject project) throws CoreException {
		JavaCore.setClasspathContainer(containerPath, new IJavaProject[] { project },
				new IClasspathContainer[] { createContainer(containerPath, project) }, null);
	}

	/**
	 * Called on every initialize, so each call builds a fresh container.
	 */
	protected abstract IClasspathContainer createContainer(IPath containerPath, IJavaProject project);

	protected abstract String[] getDependencyBundles();

	public abstract String getPluginId();

	/**
	 * Entries a language adds for one project after its dependency bundles; none unless a subclass
	 * overrides this.
	 */
	protected List<IClasspathEntry> getAdditionalBundles(IJavaProject project) {
		// A new list each call, so callers may add to it.
		return new ArrayList<IClasspathEntry>();
	}

	/**
	 * The installed bundle of this language plugin, null when it is not installed.
	 */
	protected Bundle getPluginBundle() {
		return Platform.getBundle(getPluginId());
	}

	/**
	 * A plugin started from a development workspace is an unpacked folder with its classes in
	 * "bin": it is given as "bin" with "src" as source. Otherwise the installed entry is used; no
	 * entry at all when that is null (the bundle is not installed).
	 */
	protected List<IClasspathEntry> workspacePluginForDevelopment(IJavaProject project, IClasspathEntry installedEntry,
			String pluginId, Bundle bundle) {
		List<IClasspathEntry> entries = new ArrayList<IClasspathEntry>();
		// A development folder takes precedence even when an installed entry exists.
		File developmentFolder = developmentFolder(bundle);
		if (developmentFolder != null) {
			IPath location = new Path(developmentFolder.getAbsolutePath());
			// Classes come from "bin" and sources are attached from "src"; no source root is
			// given.
			entries.add(JavaCore.newLibraryEntry(location.append("bin"), location.append("src"), null));
		} else if (installedEntry != null) {
			entries.add(installedEntry);
		}
		return entries;
	}

	private File developmentFolder(Bundle bundle) {
		// A bundle that is not installed has no development folder, so the installed entry, if
		// any, is used.
		if (bundle == null) {
			return null;
		}
		Optional<File> location = FileLocator.getBundleFileLocation(bundle);
		// Only a folder location with a "bin" directory counts; a jar, or a folder without "bin",
		// falls back to the installed entry.
		if (location.isPresent() && new File(location.get(), "bin").isDirectory()) {
			return location.get();
		}
		return null;
	}

	/**
	 * Appends the bundle shared by all languages (language.core), taken from the development
	 * workspace when it runs from there.
	 */
	protected void addCommonLanguageEntry(List<IClasspathEntry> entries, IProject project) {
		// The installed entry is null when the bundle is missing or has no file location; nothing
		// is appended then unless a development folder is found.
		entries.addAll(workspacePluginForDevelopment(JavaCore.create(project),
				TwistCoreJavaClasspathContainerInitializer.getBundleClasspath(COMMON_LANGUAGE_BUNDLE_ID),
				COMMON_LANGUAGE_BUNDLE_ID, Platform.getBundle(COMMON_LANGUAGE_BUNDLE_ID)));
	}
}

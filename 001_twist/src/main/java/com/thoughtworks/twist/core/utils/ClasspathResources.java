package com.thoughtworks.twist.core.utils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

/**
 * The class path of the user's project when scenarios run inside a host application (the SWTBot
 * driver), where the project's fixture classes and resources are not on the class path of the
 * code that runs them. One instance per process, set up by initializeInstance before execution;
 * its class loader looks in this bundle's classes first, then in the given entries.
 */
public final class ClasspathResources {

	private static ClasspathResources instance;

	private final ClassLoader classLoader;

	private ClasspathResources(List<URL> entries) {
		// The bundle's loader is the parent, so with parent-first delegation a class there wins
		// over one of the same name in the project entries.
		classLoader = new URLClassLoader(entries.toArray(new URL[entries.size()]), ClasspathResources.class.getClassLoader());
	}

	/**
	 * @param classpathEntries jar files and class folders of the project, in class path order
	 * @param moreEntries further jars or folders, searched after the class path entries
	 */
	public static synchronized void initializeInstance(String[] classpathEntries, String[] moreEntries) {
		List<URL> entries = new ArrayList<URL>();
		addEntries(entries, classpathEntries);
		addEntries(entries, moreEntries);
		// Each call replaces the instance with a new loader. Classes already loaded through the
		// old loader stay bound to it.
		instance = new ClasspathResources(entries);
	}

	public static synchronized ClasspathResources getInstance() {
		// This is null until initializeInstance has run.
		return instance;
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}

	private static void addEntries(List<URL> entries, String[] paths) {
		for (String path : paths) {
			if (path.trim().length() == 0) {
				continue;
			}
			try {
				entries.add(new File(path.trim()).toURI().toURL());
			} catch (MalformedURLException e) {
				throw new RuntimeException("Not a class path entry: " + path, e);
			}
		}
	}

}

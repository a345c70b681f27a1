package com.thoughtworks.twist.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import com.thoughtworks.twist.core.utils.FileUtils;

/**
 * Reads the details of a project from its twist-conf folder.
 */
public final class ProjectDetailsUtil {

	static final String TWIST_VERSION_FILE = "twist.version";
	static final String TWIST_VERSION_KEY = "twist.version";

	private ProjectDetailsUtil() {
	}

	/**
	 * For a run outside the IDE: the project is the folder that holds twist-conf.
	 */
	public static ProjectDetails getProjectDetails(File twistConfDir) {
		// getAbsoluteFile lets a relative "twist-conf" still have a parent folder to take the name
		// from.
		return getProjectDetails(twistConfDir.getAbsoluteFile().getParentFile().getName(), twistConfDir);
	}

	/**
	 * The version is read from twist.version in the folder (the file the project wizard writes).
	 */
	public static ProjectDetails getProjectDetails(String projectName, File twistConfDir) {
		File versionFile = new File(twistConfDir, TWIST_VERSION_FILE);
		Properties version = new Properties();
		InputStream in = null;
		try {
			in = new FileInputStream(versionFile);
			version.load(in);
		} catch (IOException e) {
			// A missing or unreadable version file stops the call; a file without the key gives a
			// null version instead.
			throw new RuntimeException("Could not read " + versionFile, e);
		} finally {
			FileUtils.closeQuietly(in);
		}
		return new ProjectDetails(projectName, version.getProperty(TWIST_VERSION_KEY));
	}

}

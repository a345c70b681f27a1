package com.thoughtworks.twist.core;

/**
 * The project a report is written for: its name and the version in its twist-conf/twist.version.
 */
public class ProjectDetails {

	private final String projectName;
	private final String twistVersion;

	/**
	 * Both are stored as given, without any check.
	 */
	public ProjectDetails(String projectName, String twistVersion) {
		this.projectName = projectName;
		this.twistVersion = twistVersion;
	}

	public String getProjectName() {
		return projectName;
	}

	/**
	 * Null when the project has no twist.version entry.
	 */
	public String getTwistVersion() {
		return twistVersion;
	}

}

package com.thoughtworks.twist.core;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import com.thoughtworks.twist.core.utils.FileUtils;

/**
 * The settings of a project's src/twist.properties: the driver's parameters and the twist.*
 * keys the project wizard writes (local HTML report, its folder, JVM arguments of the scenario
 * run). The properties read last are the current ones.
 */
public class TwistProperties {

	static final String GENERATE_LOCAL_REPORT = "twist.generate_local_report";
	static final String LOCAL_REPORT_LOCATION = "twist.local_report_location";
	static final String JVM_ARGS_FOR_SCENARIOS = "twist.jvm_args_for_scenarios";

	/**
	 * Null until initialize has run once; getCurrent returns null before that.
	 */
	private static TwistProperties current;

	private final Properties properties;

	private TwistProperties(Properties properties) {
		this.properties = properties;
	}

	/**
	 * Reads the properties file at the path and makes it the current one.
	 */
	public static TwistProperties initialize(String twistPropertiesPath) {
		Properties properties = new Properties();
		InputStream in = null;
		// Any read failure, a missing file included, is rethrown unchecked with the path, and
		// current stays as it was.
		try {
			in = new FileInputStream(twistPropertiesPath);
			properties.load(in);
		} catch (IOException e) {
			throw new RuntimeException("Could not read " + twistPropertiesPath, e);
		} finally {
			// Runs on failure too; in is still null when the file could not be opened.
			FileUtils.closeQuietly(in);
		}
		TwistProperties twistProperties = new TwistProperties(properties);
		// Set only after a full read, so a failed load never becomes current. The synchronized
		// setter and getter let other threads see the new value.
		setCurrent(twistProperties);
		return twistProperties;
	}

	private static synchronized void setCurrent(TwistProperties twistProperties) {
		current = twistProperties;
	}

	/**
	 * The properties read last by initialize.
	 */
	public static synchronized TwistProperties getCurrent() {
		return current;
	}

	public boolean containsKey(String key) {
		return properties.containsKey(key);
	}

	/**
	 * The value of the key, or null when the file does not have it.
	 */
	public String value(String key) {
		return properties.getProperty(key);
	}

	/**
	 * True only when twist.generate_local_report is "true".
	 */
	public boolean shouldGenerateLocalReport() {
		// Boolean.parseBoolean ignores case, so "TRUE" counts too; a missing key or any other
		// value gives false.
		return Boolean.parseBoolean(value(GENERATE_LOCAL_REPORT));
	}

	/**
	 * twist.local_report_location, "reports" when the key is missing. A relative folder is meant
	 * relative to the project.
	 */
	public String getLocalReportsDirectory() {
		// Trimming drops trailing spaces that Properties keeps in a value, e.g. "reports  "
		// becomes "reports".
		return properties.getProperty(LOCAL_REPORT_LOCATION, "reports").trim();
	}

	/**
	 * twist.jvm_args_for_scenarios, empty when the key is missing.
	 */
	public String getJVMArgumentsForScenarios() {
		return properties.getProperty(JVM_ARGS_FOR_SCENARIOS, "").trim();
	}

}

package com.thoughtworks.twist.driver.core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps a driver's settings and properties in memory; a driver adds its bean id, bean definition
 * and bean parameters.
 */
public abstract class DefaultTwistDriverOptions implements ITwistDriverOptions {

	/**
	 * Both maps keep the order of first insertion; setting a name again replaces its value but
	 * keeps its position.
	 */
	private final Map<String, String> settings = new LinkedHashMap<String, String>();
	private final Map<String, String> properties = new LinkedHashMap<String, String>();

	public void setTwistProperty(String propertyName, String propertyValue) {
		// A null value is stored as well, and twistProperty then returns null, just as for a name
		// never set.
		properties.put(propertyName, propertyValue);
	}

	public String twistProperty(String propertyName) {
		return properties.get(propertyName);
	}

	public void setTwistSetting(String settingName, String settingValue) {
		settings.put(settingName, settingValue);
	}

	public String twistSetting(String settingName) {
		return settings.get(settingName);
	}

	/**
	 * A read-only view: settings change only through setTwistSetting.
	 */
	public Map<String, String> twistSettings() {
		// The view reflects later setTwistSetting calls, but calls on it that would change it
		// fail.
		return Collections.unmodifiableMap(settings);
	}

	public abstract String driverBeanId();

	public abstract List<String> beanParameters();

	public abstract String beanConfiguration();
}

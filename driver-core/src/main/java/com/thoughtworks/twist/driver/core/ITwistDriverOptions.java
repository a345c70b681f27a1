package com.thoughtworks.twist.driver.core;

import java.util.List;
import java.util.Map;

/**
 * The options of one driver for a project: its settings (written to twist-conf/twist.settings),
 * its properties (turned into the bean parameters of src/twist.properties) and its Spring bean.
 */
public interface ITwistDriverOptions {

	/**
	 * The bean definition that goes into applicationContext-suite.xml.
	 */
	String beanConfiguration();

	/**
	 * One "key = value" line per parameter that the bean definition reads.
	 */
	List<String> beanParameters();

	/**
	 * The id of the driver's bean, as used in beanConfiguration.
	 */
	String driverBeanId();

	void setTwistProperty(String propertyName, String propertyValue);

	/**
	 * In DefaultTwistDriverOptions, setting a name again replaces its value without changing its
	 * position in twistSettings.
	 */
	void setTwistSetting(String settingName, String settingValue);

	/**
	 * Null when the property was never set.
	 */
	String twistProperty(String propertyName);

	/**
	 * Null when the setting was never set.
	 */
	String twistSetting(String settingName);

	/**
	 * The settings in the order they were first set.
	 */
	Map<String, String> twistSettings();
}

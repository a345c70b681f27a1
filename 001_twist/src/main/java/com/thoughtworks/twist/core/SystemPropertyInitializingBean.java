package com.thoughtworks.twist.core;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.InitializingBean;

/**
 * A bean of applicationContext-suite.xml that sets system properties, such as a proxy, before the
 * scenarios run.
 */
public class SystemPropertyInitializingBean implements InitializingBean {
	private Map<String, String> systemProperties = new HashMap<String, String>();

	public void setSystemProperties(Map<String, String> systemProperties) {
		// Replaces the default empty map, so with no map injected nothing is set.
		this.systemProperties = systemProperties;
	}

	/**
	 * Spring calls this once the map is set, so the properties exist before the scenarios run.
	 * System.setProperty throws on a null key or value, which fails the bean.
	 */
	public void afterPropertiesSet() {
		for (Map.Entry<String, String> property : systemProperties.entrySet()) {
			System.setProperty(property.getKey(), property.getValue());
		}
	}
}

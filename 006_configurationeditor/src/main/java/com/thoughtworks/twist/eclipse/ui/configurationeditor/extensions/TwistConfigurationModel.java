package com.thoughtworks.twist.eclipse.ui.configurationeditor.extensions;

public interface TwistConfigurationModel {

	String getPropertyValue(String name);
	
	String[] getPropertyNames();
	
	/**
	 * Callers pass the raw value; the interface does not restrict its type.
	 */
	void setValue(String name, Object value);
}

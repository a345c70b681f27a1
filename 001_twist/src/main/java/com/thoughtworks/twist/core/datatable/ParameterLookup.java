package com.thoughtworks.twist.core.datatable;

/**
 * Gives the value of a dynamic parameter, for example from the selected row of a data table.
 */
public interface ParameterLookup {
	/**
	 * The value that replaces the dynamic parameter with this name.
	 */
	String lookup(String parameterName);
}

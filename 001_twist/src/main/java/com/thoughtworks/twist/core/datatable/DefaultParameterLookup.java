package com.thoughtworks.twist.core.datatable;

/**
 * The lookup used when no data table row is selected: a dynamic parameter shows its own name.
 */
public class DefaultParameterLookup implements ParameterLookup {

	public String lookup(String parameterName) {
		return parameterName;
	}
}

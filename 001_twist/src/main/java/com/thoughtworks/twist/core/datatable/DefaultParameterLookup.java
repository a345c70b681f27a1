package com.thoughtworks.twist.core.datatable;

import java.io.Serializable;

/**
 * The lookup used when no data table row is selected: a dynamic parameter shows its own name.
 */
public class DefaultParameterLookup implements ParameterLookup, Serializable {
	/**
	 * Serializable so that whatever holds a lookup can be serialized along with it.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The name stands in for the value, so a step reads as it was written.
	 */
	public String lookup(String parameterName) {
		return parameterName;
	}
}

package com.thoughtworks.twist.core.fragments;

import com.thoughtworks.twist.core.datatable.ParameterLookup;

/**
 * A column of the scenario's data table, written as &lt;name&gt;. Its value comes from the lookup,
 * that is from the data table row the scenario currently shows, so the same step shows a different
 * value for each row.
 */
public class DynamicParameter extends Parameter {
	private final String name;
	private final ParameterLookup lookup;

	public DynamicParameter(String name, ParameterLookup lookup) {
		this.name = name;
		this.lookup = lookup;
	}

	public String paramName() {
		return name;
	}

	public String value() {
		// The value is looked up on each call, so it follows the row the scenario currently shows.
		return lookup.lookup(name);
	}

	public String markupText() {
		// For example, the name email gives "<email>".
		return "<" + name + ">";
	}
}

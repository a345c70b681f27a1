package com.thoughtworks.twist.core.fragments;

/**
 * A value written in the step itself, between double quotes: "bob".
 */
public class StaticParameter extends Parameter {
	private final String value;

	public StaticParameter(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	public String markupText() {
		return "\"" + value + "\"";
	}
}

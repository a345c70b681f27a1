package com.thoughtworks.twist.core.fragments;

/**
 * The marker that opens a list item ("#" for a step, "$" for a concept) together with the
 * whitespace after it. The editor draws a bullet instead, so nothing of it is shown.
 */
public class Hash implements Fragment {
	private final String markup;

	public Hash(String markup) {
		// The whitespace is kept in the markup so writing the line back keeps its spacing.
		this.markup = markup;
	}

	public String visibleText() {
		return "";
	}

	public String markupText() {
		return markup;
	}
}

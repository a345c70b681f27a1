package com.thoughtworks.twist.core.fragments;

/**
 * A heading line: "h1." followed by the heading text. Only the text is shown, in the title font.
 */
public class Heading implements Fragment {
	private static final String PREFIX = "h1.";
	private final String text;

	public Heading(String text) {
		this.text = text;
	}

	public String visibleText() {
		return text;
	}

	public int visibleLength() {
		// This leaves out the three characters of "h1.": "h1.Login" has markup length 8 and
		// visible length 5.
		return text.length();
	}

	public String markupText() {
		return PREFIX + text;
	}
}

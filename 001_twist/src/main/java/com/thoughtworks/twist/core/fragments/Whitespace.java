package com.thoughtworks.twist.core.fragments;

/**
 * A run of spaces or tabs between the other fragments; shown as it is written.
 */
public class Whitespace implements Fragment {
	private final String text;

	public Whitespace(String text) {
		// Kept unchanged so the line's markup is written back as it was read.
		this.text = text;
	}

	public String visibleText() {
		return text;
	}

	public String markupText() {
		return text;
	}
}

package com.thoughtworks.twist.core.fragments;

/**
 * A run of text without whitespace or parameters; shown as it is written.
 */
public class Word implements Fragment {
	private final String text;

	public Word(String text) {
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

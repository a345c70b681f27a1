package com.thoughtworks.twist.core.fragments;

/**
 * The "_" written around italic text.
 */
public class Italic extends Attribute {

	private Italic() {
		// Every Italic has the markup "_", so any two are equal.
		super("_");
	}

	public static Italic start() {
		return new Italic();
	}
}

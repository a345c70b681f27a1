package com.thoughtworks.twist.core.utils;

/**
 * Turns one piece of text into another, e.g. the text of an editor selection into its
 * replacement.
 */
public interface StringTransformation {

	/**
	 * Some implementations ignore input and build the text from their own state.
	 */
	String transform(String input);

}

package com.thoughtworks.twist.core;

/**
 * An operation on the text of a sentence or of one of its markup tokens; the model applies it
 * and uses the returned text.
 */
public interface TextOperation {

	/**
	 * Must return the whole new text, which replaces the old.
	 */
	String transform(String text);

}

package com.thoughtworks.twist.core;

/**
 * Rewrites one piece of text, for example the markup of each fragment of a sentence in turn.
 */
public interface TextOperation {
	String transform(String text);
}

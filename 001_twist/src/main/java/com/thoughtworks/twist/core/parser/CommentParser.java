package com.thoughtworks.twist.core.parser;

import com.thoughtworks.twist.core.line.Sentence;

/**
 * Reads free text, such as a comment line or a name typed into a dialog, into words, whitespace
 * and a bold or italic marker for each "*" and "_".
 */
public class CommentParser {

	public Sentence parse(String text) {
		// Markers are on, so "*x*" gives a bold marker, the word "x" and another bold marker.
		return Fragments.words(text, true);
	}
}

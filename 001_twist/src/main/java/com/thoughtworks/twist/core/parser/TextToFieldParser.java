package com.thoughtworks.twist.core.parser;

import com.thoughtworks.twist.core.line.Sentence;

/**
 * Reads the name of a table column, without its "?", into the words that name its field or
 * method.
 */
public class TextToFieldParser {

	public Sentence parse(String column) {
		// Markers are off, so "_" stays within the column name.
		return Fragments.words(column.trim(), false);
	}
}

package com.thoughtworks.twist.core.parser;

import com.thoughtworks.twist.core.datatable.DefaultParameterLookup;
import com.thoughtworks.twist.core.line.Sentence;

/**
 * Reads the text of a concept step, with or without its "$", into its words and parameters; the
 * parameters are those the concept takes.
 */
public class ExtractedListItemParser {

	public Sentence parseExtractedListItem(String text) {
		// With the default lookup, each dynamic parameter shows its own name.
		return new Sentence(text, new DefaultParameterLookup());
	}
}

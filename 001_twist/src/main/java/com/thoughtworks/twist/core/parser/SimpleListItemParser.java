package com.thoughtworks.twist.core.parser;

import com.thoughtworks.twist.core.datatable.DefaultParameterLookup;
import com.thoughtworks.twist.core.line.Sentence;

/**
 * Reads the text of one step, with or without its "#", into its words and parameters.
 */
public class SimpleListItemParser {

	public Sentence parseSimpleListItem(String text) {
		// The default lookup shows each dynamic parameter's name.
		return new Sentence(text, new DefaultParameterLookup());
	}
}

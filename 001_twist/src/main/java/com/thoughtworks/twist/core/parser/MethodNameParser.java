package com.thoughtworks.twist.core.parser;

import com.thoughtworks.twist.core.datatable.DefaultParameterLookup;
import com.thoughtworks.twist.core.line.Sentence;

/**
 * Reads text that names a method, such as a context or a project name, into its words and
 * parameters; the words make the name.
 */
public class MethodNameParser {

	public Sentence parse(String text) {
		// Trimmed, so surrounding whitespace never reaches the name.
		return new Sentence(text.trim(), new DefaultParameterLookup());
	}
}

package com.thoughtworks.twist.core.parser;

import com.thoughtworks.twist.core.datatable.DefaultParameterLookup;
import com.thoughtworks.twist.core.line.Sentence;

/**
 * Reads the new text of a step being rephrased, so that its method name can be checked: leading
 * and trailing whitespace is not part of the step.
 */
public class ListItemValidationParser {

	public Sentence parse(String text) {
		// Trimmed so that "  log in " checks the same as "log in".
		return new Sentence(text.trim(), new DefaultParameterLookup());
	}
}

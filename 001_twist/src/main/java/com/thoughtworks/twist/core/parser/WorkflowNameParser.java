package com.thoughtworks.twist.core.parser;

import com.thoughtworks.twist.core.line.Sentence;

/**
 * Reads the name of a workflow or table, which names a class, into its words.
 */
public class WorkflowNameParser {

	public Sentence parse(String text) {
		// Trimmed, markers off: "Login_Workflow" stays one word.
		return Fragments.words(text.trim(), false);
	}
}

package com.thoughtworks.twist.core.search;

import com.thoughtworks.twist.core.ScenarioSource;

/**
 * Decides whether a text match found by a search in a scenario or concept file is what was
 * searched for, for example a step and not the same words in a comment.
 */
public interface SearchValidator {

	/**
	 * Whether the match at the offset of the file's text is kept.
	 */
	boolean isValid(int actualOffset, ScenarioSource<?> source);
}

package com.thoughtworks.twist.core.search;

import com.thoughtworks.twist.core.ScenarioSource;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.line.CommentedListItem;
import com.thoughtworks.twist.core.line.ExtractedListItem;
import com.thoughtworks.twist.core.line.Line;

/**
 * Keeps a match that is on a use of the concept: a concept step with the same words and number of
 * parameters.
 */
public class ConceptValidator implements SearchValidator {
	private final ExtractedListItem concept;
	private final Language language;

	public ConceptValidator(ExtractedListItem concept, Language language) {
		this.concept = concept;
		this.language = language;
	}

	public boolean isValid(int actualOffset, ScenarioSource<?> source) {
		Line line = source.scenario().actualOffsetFor(actualOffset).line();
		// A disabled step is checked through the step behind its "//", so a disabled use of the
		// concept is still found by the search.
		Line step = line instanceof CommentedListItem ? ((CommentedListItem) line).getOriginalListItem() : line;
		// Only a concept step can match, and both signatures are built in the same language.
		return step instanceof ExtractedListItem
				&& ((ExtractedListItem) step).toMethodSignature(language).equals(concept.toMethodSignature(language));
	}
}

package com.thoughtworks.twist.core.search;

import com.thoughtworks.twist.core.ScenarioSource;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.execution.MethodReference;
import com.thoughtworks.twist.core.line.CommentedListItem;
import com.thoughtworks.twist.core.line.ExtractedListItem;
import com.thoughtworks.twist.core.line.Line;
import com.thoughtworks.twist.core.line.ListItem;

/**
 * Keeps a match that is on a step binding to the method: the same method name and number of
 * parameters. Concepts are not steps.
 */
public class StepValidator implements SearchValidator {
	private final MethodReference reference;
	private final Language language;

	public StepValidator(MethodReference reference, Language language) {
		this.reference = reference;
		this.language = language;
	}

	public boolean isValid(int actualOffset, ScenarioSource<?> source) {
		Line line = source.scenario().actualOffsetFor(actualOffset).line();
		// A disabled step is checked through the step behind its "//", so a search still finds
		// steps that are turned off.
		Line step = line instanceof CommentedListItem ? ((CommentedListItem) line).getOriginalListItem() : line;
		// Concept steps are ExtractedListItem and are left out here. Only the name and parameter
		// count are compared, so methods of the same name and count all match.
		return step instanceof ListItem && !(step instanceof ExtractedListItem)
				&& ((ListItem) step).toMethodNameIn(language).equals(reference.getName())
				&& ((ListItem) step).parameters().size() == reference.parameterCount();
	}
}

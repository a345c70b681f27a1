package com.thoughtworks.twist.core.assist;

import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.line.ExtractedListItem;
import com.thoughtworks.twist.core.line.ListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A known step that content assist proposes: a step of another scenario or a concept, with the
 * fixture that implements it (Fixture.NULL_FIXTURE when none does). It is shown as its text,
 * followed by " - " and the fixture when implemented; the ranges are offsets into that display
 * string.
 */
public class ProposedStep {
	private static final String FIXTURE_SEPARATOR = " - ";
	private final ListItem listItem;
	private final Fixture fixture;
	private final WordRangeFinderStrategy wordRangeFinder;

	public ProposedStep(ListItem listItem, Fixture fixture, WordRangeFinderStrategy wordRangeFinder) {
		this.listItem = listItem;
		// A null fixture becomes NULL_FIXTURE, so fixture is never null below.
		this.fixture = fixture == null ? Fixture.NULL_FIXTURE : fixture;
		this.wordRangeFinder = wordRangeFinder;
	}

	ListItem listItem() {
		return listItem;
	}

	public Fixture getFixture() {
		return fixture;
	}

	public boolean isConcept() {
		return listItem instanceof ExtractedListItem;
	}

	public boolean isImplemented() {
		return !fixture.isEmpty();
	}

	private String stepText() {
		return listItem.text().trim();
	}

	public String displayString(StepBeingAuthored authoringStep) {
		return isImplemented() ? stepText() + FIXTURE_SEPARATOR + fixture.fixtureName() : stepText();
	}

	public String additionalInfo() {
		if (isConcept()) {
			return "Concept: " + stepText();
		}
		return isImplemented() ? "Implemented in " + fixture.fixtureName() + ": " + stepText() : "Not implemented: " + stepText();
	}

	/**
	 * The step's text in the display string.
	 */
	public Range stepRange(StepBeingAuthored authoringStep) {
		return new Range(0, stepText().length());
	}

	/**
	 * The fixture's name in the display string; empty at its end when not implemented.
	 */
	public Range getFixtureRange(StepBeingAuthored authoringStep) {
		if (!isImplemented()) {
			// An empty range at the end of the display string, so nothing is marked.
			return new Range(displayString(authoringStep).length(), 0);
		}
		// Skips the step text and the separator. For step "log in" (6 characters) and fixture
		// "Login" this gives offset 9 and length 5.
		return new Range(stepText().length() + FIXTURE_SEPARATOR.length(), fixture.fixtureName().length());
	}

	/**
	 * Where what was typed shows in the step's text.
	 */
	public List<Range> matchingRange(StepBeingAuthored authoringStep) {
		return wordRangeFinder.matchingRanges(authoringStep.typedText(), stepText());
	}

	/**
	 * Each parameter's value with its quotes, in the step's text: the parts the user fills in.
	 */
	public List<Range> parameterRanges(StepBeingAuthored authoringStep) {
		List<Range> ranges = new ArrayList<Range>();
		// The number of leading whitespace characters that stepText trims off, so the ranges fit
		// the trimmed text.
		int lead = listItem.text().length() - listItem.text().replaceAll("^\\s+", "").length();
		for (Parameter parameter : listItem.parameters()) {
			// Shifted one back and by the leading whitespace, so the range indexes the trimmed
			// step text the way the ranges above do.
			int start = listItem.sentence().offsetTillByReference(parameter) - 1 - lead;
			ranges.add(new Range(start, parameter.replacementVisualLength()));
		}
		return ranges;
	}
}

package com.thoughtworks.twist.core;

import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.core.line.CircularListItem;
import com.thoughtworks.twist.core.line.ListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects the problems that validating scenarios reports, each recorded against the data table
 * row index set last.
 */
public class ProblemModel implements ValidationListener {
	private final List<Problem> problems = new ArrayList<Problem>();
	/**
	 * -1 until setIndex is called, so problems are then against no data table row.
	 */
	private int index = -1;

	/**
	 * The data table row of the scenario validated next.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	public List<Problem> problems() {
		// A read-only view that still shows problems added later, which only this class adds.
		return Collections.unmodifiableList(problems);
	}

	public void circularReferenceFound(int line, int offset, CircularListItem cycle) {
		add("Concept refers to itself: " + cycle.text(), line, offset, cycle.markupLength(), true, false);
	}

	public void invalidListItem(int line, int offset, ListItem listItem) {
		add("Invalid workflow step: " + listItem.text(), line, offset, listItem.markupLength(), true, false);
	}

	public void invalidParameter(int line, int offset, Parameter parameter) {
		add("Invalid parameter: " + parameter.markupText(), line, offset, parameter.markupLength(), true, false);
	}

	public void invalidPrecondition(int line, int position, Precondition precondition) {
		// Contexts are not in the editor's text, so their length is plain markup length.
		add("Invalid context: " + precondition.visibleText(), line, position, precondition.markupText().length(), false, false);
	}

	public void invalidTable(String message, String row) {
		// Table problems have no line (-1) and start at 0 of the row given.
		add(message + ": " + row, -1, 0, row.length(), false, false);
	}

	public void listItemNotFound(int line, int offset, ListItem listItem) {
		// Marked unimplemented, so hasUnimplementedSteps counts it and hasInvalidSteps does not.
		add("Unimplemented workflow step: " + listItem.text(), line, offset, listItem.markupLength(), true, true);
	}

	public void preconditionMethodsMissing(int line, int position, Precondition precondition) {
		add("Context setUp or tearDown not implemented: " + precondition.visibleText(), line, position, precondition.markupText()
				.length(), false, true);
	}

	public void preconditionNotFound(int line, int position, Precondition precondition) {
		add("Unimplemented context: " + precondition.visibleText(), line, position, precondition.markupText().length(), false, true);
	}

	public void unimplementedWorkflow(int line, int offset, Fixture fixture) {
		// Marks only the fixture's name, not the whole title line.
		add("Unimplemented workflow: " + fixture.fixtureName(), line, offset, fixture.fixtureName().length(), true, true);
	}

	public void workflowTitleNotPresent(int line, int offset, ListItem listItem) {
		add("Workflow title not present for step: " + listItem.text(), line, offset, listItem.markupLength(), true, false);
	}

	private void add(String message, int line, int column, int length, boolean editorRelated, boolean unimplemented) {
		// Each problem takes the row index set when it is added, so setIndex must come before
		// validation.
		problems.add(new Problem(message, line, column, length, index, editorRelated, unimplemented));
	}
}

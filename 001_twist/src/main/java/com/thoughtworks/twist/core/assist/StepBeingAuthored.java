package com.thoughtworks.twist.core.assist;

import com.thoughtworks.twist.core.DocumentLineModifier;
import com.thoughtworks.twist.core.elements.List;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.line.ListItem;

/**
 * The step the user is typing, on its actual line of a workflow, with the caret at a column of the
 * shown text of the workflow that holds it. What it has up to the caret is what the proposals
 * match.
 */
public class StepBeingAuthored {
	private final ListItem listItem;
	private final int lineNumber;
	private final int columnNumber;
	private final Language language;

	public StepBeingAuthored(ListItem listItem, int lineNumber, int columnNumber, List workflow, Language language) {
		this.listItem = listItem;
		this.lineNumber = lineNumber;
		this.columnNumber = columnNumber;
		this.language = language;
	}

	public int lineNumber() {
		return lineNumber;
	}

	/**
	 * The shown text of the step up to the caret.
	 */
	public String typedText() {
		String text = listItem.text();
		// Clamped to the text: a caret past the end gives the whole text, and a negative column
		// gives nothing.
		return text.substring(0, Math.max(0, Math.min(columnNumber, text.length())));
	}

	/**
	 * Writes the proposed step over the step's line. When the proposal binds to the method the
	 * typed step already binds to, the typed parameter values are kept.
	 */
	public void replaceStep(DocumentLineModifier modifier, ProposedStep proposedStep) {
		ListItem proposed = proposedStep.listItem();
		String replacement = proposed.markupText();
		if (proposed.toMethodSignature(language).equals(listItem.toMethodSignature(language))) {
			// Keeps the proposal's markup up to its step and appends the typed step. This relies
			// on the markup text ending with the workflow step.
			replacement = proposed.markupText().substring(0, proposed.markupText().length() - proposed.workflowStep().length())
					+ listItem.workflowStep();
		}
		modifier.replaceLine(lineNumber, replacement);
	}
}

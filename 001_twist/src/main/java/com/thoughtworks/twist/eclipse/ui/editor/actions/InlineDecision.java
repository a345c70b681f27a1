/*
 * Mutable pair of flags shared between the inline operation and its confirmation view: whether to
 * delete the concept file and whether to inline the occurrence, both false with the no-argument
 * constructor.
 */
package com.thoughtworks.twist.eclipse.ui.editor.actions;

public class InlineDecision {
	private boolean removeConceptFile;
	private boolean inlineOccurrence;

	public InlineDecision() {
		this(false, false);
	}

	public InlineDecision(boolean removeConceptFile, boolean inlineOccurrence) {
		this.removeConceptFile = removeConceptFile;
		this.inlineOccurrence = inlineOccurrence;
	}

	public boolean shouldRemoveConceptFile() {
		return removeConceptFile;
	}
	
	public boolean shouldInline() {
		return inlineOccurrence;
	}

	/**
	 * Setters let the confirmation view change the decision after the operation has created it.
	 */
	public void toRemoveConceptFile(boolean shouldRemove) {
		this.removeConceptFile = shouldRemove;
	}

	public void toInlineOccurrence(boolean shouldInline) {
		this.inlineOccurrence = shouldInline;
	}
}

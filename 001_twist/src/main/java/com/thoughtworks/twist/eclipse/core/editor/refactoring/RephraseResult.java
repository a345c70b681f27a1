package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.refactoring.RephrasedSentence;

/**
 * What a rename dialog closed with: whether to go on, the old and new sentence, and what becomes of
 * the parameters.
 */
public class RephraseResult {
	/**
	 * RenameDialog gives false when closed without OK, with the initial text as both sentences and
	 * null parameters.
	 */
	public final boolean doIt;
	public final String oldSentence;
	public final String newSentence;
	public final RephrasedSentence parameters;

	public RephraseResult(boolean doIt, String oldSentence, String newSentence, RephrasedSentence parameters) {
		this.doIt = doIt;
		this.oldSentence = oldSentence;
		this.newSentence = newSentence;
		this.parameters = parameters;
	}
}

package com.thoughtworks.twist.eclipse.core.editor.refactoring;

/**
 * A dialog that asks for the new sentence of a rename or rephrase.
 */
public interface RephraseDialog {
	/**
	 * Blocks until the dialog closes.
	 */
	RephraseResult open();
}

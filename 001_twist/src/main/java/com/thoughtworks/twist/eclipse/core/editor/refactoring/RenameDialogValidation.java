package com.thoughtworks.twist.eclipse.core.editor.refactoring;

/**
 * Checks the new sentence typed in a rename dialog against the old one.
 */
public interface RenameDialogValidation {

	/**
	 * The handler is called once per rule that fails; no call means the sentence is valid.
	 */
	void validateName(String oldSentence, String newSentence, ValidationHandler validationStatus);

	/**
	 * Hears why the sentence can not be taken; an empty reason blocks it without a message.
	 */
	public interface ValidationHandler {
		void fail(String reason);
	}
}

package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.execution.Language;

/**
 * The rules every rename of a step keeps: the new sentence is not empty and changes the step,
 * either its method name in the language or its parameters.
 */
public class RenameValidation {
	private final Language language;

	public RenameValidation(Language language) {
		this.language = language;
	}

	/**
	 * Fails with an empty reason, which blocks the rename without a message.
	 */
	public void validateName(String oldSentence, String newSentence, RenameDialogValidation.ValidationHandler validationStatus) {
		// A sentence of only spaces counts as empty.
		if (newSentence.trim().length() == 0 || isUnchanged(oldSentence, newSentence)) {
			validationStatus.fail("");
		}
	}

	private boolean isUnchanged(String oldSentence, String newSentence) {
		DialogSentenceParameterParser parser = new DialogSentenceParameterParser();
		// Unchanged only if both the method name and the parameters are equal. A sentence that
		// differs only in what toMethodName drops, with the same parameters, is rejected.
		return language.toMethodName(oldSentence).equals(language.toMethodName(newSentence)) && parser.parse(oldSentence).equals(parser.parse(newSentence));
	}
}

/*
 * Validates a proposed new sentence in a rename dialog. Empty or unchanged input fails with an
 * empty reason; anything else is parsed and checked by the language as a class name, whose
 * callback reports failures to the handler. Subclasses can override parsing or the identifier
 * check while reusing the callback.
 */
package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.execution.LanguageValidationCallback;
import com.thoughtworks.twist.core.line.Sentence;
import com.thoughtworks.twist.core.parser.WorkflowNameParser;

public class DefaultRenameValidation implements RenameDialogValidation {

	protected final Language language;
	public DefaultRenameValidation(Language language) {
		this.language = language;
	}

	@Override
	public void validateName(String oldSentence, String newSentence, final ValidationHandler validationStatus) {
		// Parsing happens before the empty check, so it also runs on empty input.
		final Sentence fragment = parseToFragment(newSentence);
		if(("".equals(newSentence) || isSameAsInitialText(oldSentence, newSentence))){
			// An empty reason fails validation without giving any message text.
			validationStatus.fail("");
		} else{
			validateIdentifierName(newSentence, validationStatus, fragment);
		}
	}
	
	protected Sentence parseToFragment(String newIdentifier) {
		return new WorkflowNameParser().parse(newIdentifier);
	}

	protected void validateIdentifierName(String newSentence, final ValidationHandler validationStatus, final Sentence fragment) {
		language.isValidClassName(fragment, validationInCallBack(newSentence, validationStatus));
	}

	/**
	 * Final so subclasses reuse it; only the reason is forwarded, and the rejected text and
	 * newSentence are not used.
	 */
	protected final LanguageValidationCallback validationInCallBack(String newSentence, final ValidationHandler validationStatus) {
		return new LanguageValidationCallback() {
			@Override
			public void invalidIdentifier(String text, String reason) {
				validationStatus.fail(reason);
			}
		};
	}

	private boolean isSameAsInitialText(String oldClassName, String newClassName) {
		// Trimmed and case-insensitive, so "Login User " and "login user" count as unchanged.
		return newClassName.trim().equalsIgnoreCase(oldClassName.trim());
	}
}

/*
 * Validates a rephrased precondition sentence on top of the DefaultRenameValidation checks. It
 * rejects repeated parameter values, a rephrase that keeps both the method name and the parameter
 * count, and any change in parameter count when the precondition is overloaded. Each of these
 * checks reports its message and returns at the first failure. Sentences are parsed with
 * MethodNameParser and checked against the language's method-name rules.
 */
package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.line.Sentence;
import com.thoughtworks.twist.core.parser.MethodNameParser;
import com.thoughtworks.twist.eclipse.ui.editor.header.widgets.preconditions.PreconditonRephraseElementProvider;

import java.util.List;

public class PreconditionRephraseValidation extends DefaultRenameValidation {

	private final PreconditonRephraseElementProvider elementProvider;
	private boolean isOverloadedPrecondition;

	public PreconditionRephraseValidation(Language language,PreconditonRephraseElementProvider elementProvider, boolean overLoadedPrecondition) {
		super(language);
		this.elementProvider = elementProvider;
		isOverloadedPrecondition = overLoadedPrecondition;
	}

	@Override
	public void validateName(String oldSentence, String newSentence, RenameDialogValidation.ValidationHandler validationStatus) {
		// The base checks run first; their result does not stop the checks below from running.
		super.validateName(oldSentence,newSentence, validationStatus);
		if (hasDuplicateParameters(newSentence)) {
			validationStatus.fail("Cannot have duplicate values while rephrasing. Value '" + duplicateParameter(newSentence) + "' is already used");
			return;
		}
		// Sentences are compared through the method names the language derives from them, not as
		// raw text.
		String newClassName = language.toMethodName(newSentence);
		String oldClassName = language.toMethodName(oldSentence);
		// The same method name (new name trimmed, case ignored) with the same number of parameters
		// means there is nothing to rephrase.
		if (isSameMethodName(oldClassName, newClassName) && !newParameterAdded(newSentence,oldSentence)) {
			validationStatus.fail("Context unchanged");
			return;
		}
		// For an overloaded context, a different parameter count is refused even when the name has
		// changed.
		if (isOverloadedPrecondition && newParameterAdded(newSentence,oldSentence)) {
			validationStatus.fail("Cannot change parameters. Context is overloaded. Only Rename is possible.");
			return;
		}
	}
	
	/**
	 * Only counts are compared, so the order of the two parses does not matter; changing the
	 * values of parameters while keeping their count yields false.
	 */
	private boolean newParameterAdded(String newSentence, String oldSentence) {
		DialogSentenceParameterParser parameterParser = new DialogSentenceParameterParser();				
		List<DialogParameterPart> oldParams  = parameterParser.parse(newSentence);
		List<DialogParameterPart> newParams = parameterParser.parse(oldSentence);
		if (oldParams.size() == newParams.size()) {
			return false;
		}
		return true;
	}
	
	@Override
	protected Sentence parseToFragment(String newIdentifier) {
		return new MethodNameParser().parse(newIdentifier);
	}

	@Override
	protected void validateIdentifierName(
			String newSentence,
			RenameDialogValidation.ValidationHandler validationStatus,
			Sentence fragment) {
		language.isValidMethodName(fragment, validationInCallBack(newSentence, validationStatus));
	}

	private String duplicateParameter(String newMethodName) {
		List<DialogParameterPart> params = getParameters(newMethodName);
		// Takes parameters from the front one by one and checks whether an equal one remains,
		// returning the text of the first repeated one, or null when there is none.
		do {
			if (params.isEmpty())
				return null;
			DialogParameterPart removed = params.remove(0);
			if (params.contains(removed)) {
				return removed.text();
			}
		} while (true);
	}
	
	private List<DialogParameterPart> getParameters(String newMethodName) {
		return new DialogSentenceParameterParser().parse(newMethodName);
	}

	private boolean hasDuplicateParameters(String newIdentifierName) {
		List<DialogParameterPart> params = getParameters(newIdentifierName);
		// Same front-removal scan as duplicateParameter, giving only whether a repeat exists;
		// equality is whatever DialogParameterPart.equals defines.
		do {
			if (params.isEmpty())
				return false;
			DialogParameterPart removed = params.remove(0);
			if (params.contains(removed)) {
				return true;
			}
		} while (true);
	}

	private boolean isSameMethodName(String oldMethodName, String newMethodName) {
		// Only the new name is trimmed before the case-insensitive comparison.
		return newMethodName.trim().equalsIgnoreCase(oldMethodName);
	}

}

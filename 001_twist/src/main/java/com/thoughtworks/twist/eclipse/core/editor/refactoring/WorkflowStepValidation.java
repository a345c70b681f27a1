/*
 * Checks a rephrased step sentence typed in a rename dialog and reports problems to a validation
 * handler. validateName parses the sentence and passes it to the language's method-name check,
 * which reports through a callback that forwards each reason to the handler. It then runs local
 * checks in a fixed order: duplicate parameters, unmatched quotes, then parameter text. It stops
 * after the first local failure. The language check does not stop the local checks, so one call
 * can report more than one failure to the handler.
 */
package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.execution.LanguageValidationCallback;
import com.thoughtworks.twist.core.line.Sentence;
import com.thoughtworks.twist.core.parser.ListItemValidationParser;
import com.thoughtworks.twist.core.utils.StringUtils;

import java.util.List;

import org.eclipse.jdt.internal.corext.refactoring.structure.ChangeSignatureProcessor;

public class WorkflowStepValidation {
	private final Language language;
	
	public WorkflowStepValidation(Language language) {
		this.language = language;
	}
	
	public void validateName(String newSentence, RenameDialogValidation.ValidationHandler validationStatus){
		Sentence parsedSentence = parseToFragment(newSentence);
		validateIdentifierName(newSentence, validationStatus, parsedSentence);
		// Each local check parses the sentence again with a fresh DialogSentenceParameterParser.
		// Nothing parsed here is shared between the checks.
		if (hasDuplicateParameters(newSentence)){
			validationStatus.fail("Cannot have duplicate values while rephrasing. Value '" + duplicateParameter(newSentence) + "' is already used");
			return;
		}
		
		if (hasDoubleQuoteMismatch(newSentence)){
			validationStatus.fail("Unmatched quotes");
			return;
		}

		if(!hasValidParameterCharacters(newSentence)) {
			validationStatus.fail("One or more parameters are not valid.");
			return;
		}
		
	}

	/**
	 * Returns false at the first parameter whose text fails isValidParameter. A sentence with no
	 * parameters passes.
	 */
	private boolean hasValidParameterCharacters(String newSentence) {
		List<DialogParameterPart> params = new DialogSentenceParameterParser().parse(newSentence);
		for (DialogParameterPart param : params) {
			if(!isValidParameter(param.text)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * A blank or whitespace-only value counts as valid, so empty parameter slots pass; for example
	 * "  " trims to "" and returns true. Any other value must pass the change-signature
	 * processor's expression check. That check receives the untrimmed value.
	 */
	public static boolean isValidParameter(String value){
		String trimmed = value.trim();
		if ("".equals(trimmed)) {
			return true;
		}
		return ChangeSignatureProcessor.isValidExpression(value);
	}

	
	private boolean hasDoubleQuoteMismatch(String newSentence) {
		return !StringUtils.hasMatchedQuotes(newSentence);
	}

	/**
	 * Protected, so a subclass can replace how the sentence is parsed into the fragment handed to
	 * the language check.
	 */
	protected Sentence parseToFragment(String newIdentifier) {
		return new ListItemValidationParser().parse(newIdentifier);
	}

	protected void  validateIdentifierName(String newSentence, RenameDialogValidation.ValidationHandler validationStatus,
			Sentence fragment) {
		
		language.isValidMethodName(fragment, validationInCallBack(newSentence, validationStatus));
	}

	/**
	 * Takes parts off the front one by one and returns the text of the first part that still has
	 * an equal part later in the list. Equality is decided by DialogParameterPart. For parts a, b,
	 * a it returns "a". Returns null when nothing repeats, so it is only called after
	 * hasDuplicateParameters returns true.
	 */
	private String duplicateParameter(String newMethodName) {
		List<DialogParameterPart> params = new DialogSentenceParameterParser().parse(newMethodName);
		while (!params.isEmpty()) {
			DialogParameterPart part = params.remove(0);
			if (params.contains(part)) {
				return part.text();
			}
		}
		return null;
	}
	
	/**
	 * Uses the same front-to-back scan as duplicateParameter but returns only whether any part
	 * repeats. Each removed part is compared against all remaining parts.
	 */
	private boolean hasDuplicateParameters(String newIdentifierName) {
		List<DialogParameterPart> params = new DialogSentenceParameterParser().parse(newIdentifierName);
		while (!params.isEmpty()) {
			DialogParameterPart part = params.remove(0);
			if (params.contains(part)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Adapts the language's validation callback to the dialog handler. Only invalidIdentifier is
	 * overridden, and it passes the reason on as the failure message.
	 */
	protected final LanguageValidationCallback validationInCallBack(final String newSentence, final RenameDialogValidation.ValidationHandler validationStatus) {
		return new LanguageValidationCallback() {
			public void invalidIdentifier(String text, String reason) {
				validationStatus.fail(reason);
			}
		};
	}
}

package com.thoughtworks.twist.core.refactoring;

import com.thoughtworks.twist.core.execution.Language;

import java.util.Collections;
import java.util.List;

/**
 * The new name of a method or class renamed in code: the scenario text becomes the words of that
 * name, followed by the parameters each use had. The method's parameters do not change.
 */
public class ParametersForRenameFromCode extends ParametersForRephrase {
	/**
	 * The parameter count a rename from code reports: as many as before.
	 */
	public static final int UNCHANGED = -1;

	public ParametersForRenameFromCode(String newElementName) {
		// An empty order and no parameter information: newSentence below does not read them, and
		// the method's own parameters stay as they are.
		super(newElementName, Collections.<Integer> emptyList(), null, UNCHANGED);
	}

	@Override
	public String newSentence(List<String> oldParameters, Language language) {
		// The old values are kept in their old order after the new words, e.g. words "log in as"
		// with ["\"bob\""] gives "log in as \"bob\"".
		return wordsAndParameters(language.fromElementName(newName), oldParameters);
	}

	@Override
	public int newParameterCount() {
		// A sentinel, not a count; callers have to read -1 as "as many as before".
		return UNCHANGED;
	}

	@Override
	public List<ParameterInformation> parameterInfos() {
		return Collections.emptyList();
	}
}

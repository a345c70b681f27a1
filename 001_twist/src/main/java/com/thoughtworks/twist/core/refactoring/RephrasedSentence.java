package com.thoughtworks.twist.core.refactoring;

import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.fragments.StaticParameter;

import java.util.List;

/**
 * The new wording of a step, context or fixture name that a rename or rephrase writes in place of
 * the old one, and what it does to the parameters of the method behind it.
 */
public abstract class RephrasedSentence {
	protected final String newName;

	protected RephrasedSentence(String newName) {
		this.newName = newName;
	}

	/**
	 * The new markup of one use of the old text, whose parameters are given as they are written
	 * there ("\"bob\"", "&lt;user&gt;"); the language turns a name from code back into words.
	 */
	public abstract String newSentence(List<String> oldParameters, Language language);

	/**
	 * The number of parameters the method takes after the change.
	 */
	public abstract int newParameterCount();

	/**
	 * What happens to each parameter of the method, for the change of its signature.
	 */
	public abstract List<ParameterInformation> parameterInfos();

	/**
	 * The old parameter at the index, or null when there is none.
	 */
	protected static String oldParameter(List<String> oldParameters, Integer index) {
		// A null, negative or too large index all give null, which callers read as "no old value",
		// e.g. -1 for a new parameter.
		return index != null && index >= 0 && index < oldParameters.size() ? oldParameters.get(index) : null;
	}

	/**
	 * A value written in code (a default value, quoted or not) as a parameter of scenario text.
	 */
	protected static String asParameter(String value) {
		// Exactly one pair of surrounding quotes is removed, and only if the value is longer than
		// one character, so a lone "\"" is kept as it is.
		String unquoted = value.length() > 1 && value.startsWith("\"") && value.endsWith("\"") ? value.substring(1, value.length() - 1) : value;
		return new StaticParameter(unquoted).markupText();
	}

	/**
	 * The words followed by the parameters, separated by single spaces.
	 */
	protected static String wordsAndParameters(String words, List<String> parameters) {
		StringBuilder sentence = new StringBuilder(words);
		for (String parameter : parameters) {
			// There is no leading space when words is empty: ("", ["a", "b"]) gives "a b".
			sentence.append(sentence.length() == 0 ? "" : " ").append(parameter);
		}
		return sentence.toString();
	}
}

package com.thoughtworks.twist.core.refactoring;

import com.thoughtworks.twist.core.resolver.ParameterGuessor;

import java.util.Collections;

/**
 * What a rephrase does to one parameter of a step (keep, add or remove it), given by the
 * parameter's value and its place in the new sentence; it passes that on to the method's
 * parameter list.
 */
public abstract class ParameterInformation {
	private static final String QUOTE = "\"";

	protected final String value;
	protected final int newIndex;

	public ParameterInformation(String value, int newIndex) {
		this.value = value;
		this.newIndex = newIndex;
	}

	public abstract void updateParameterInfo(ParameterInfos parameterInfos);

	/**
	 * The declaration a method takes for the value: "String string1", "int int1".
	 */
	protected String parameterTypeAndName(String value) {
		ParameterGuessor guessor = ParameterGuessor.java();
		// The Java guessor is used regardless of the project's language.
		return guessor.parametersForSignature(guessor.resolveParameterTypes(Collections.singletonList(value)));
	}

	/**
	 * The value as code passes it: between double quotes for a String, as it is otherwise.
	 */
	protected String addQuotesBasedOnType(String type) {
		// "bob" as a String gives "\"bob\"". 5 as an int stays 5.
		return "String".equals(type) ? QUOTE + value + QUOTE : value;
	}

	@Override
	public int hashCode() {
		// Built from the same fields as equals, so equal objects hash alike.
		return 31 * (31 + newIndex) + (value == null ? 0 : value.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Objects of different subclasses are never equal, even with the same value and index.
		if (obj == null || getClass() != obj.getClass())
			return false;
		ParameterInformation other = (ParameterInformation) obj;
		return newIndex == other.newIndex && (value == null ? other.value == null : value.equals(other.value));
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + ": value = " + value + ", newIndex = " + newIndex;
	}
}

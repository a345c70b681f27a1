package com.thoughtworks.twist.core.fragments;

import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.TextOperation;
import com.thoughtworks.twist.core.ValidationListener;
import com.thoughtworks.twist.core.datatable.ParameterLookup;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.line.LineAction;
import com.thoughtworks.twist.core.line.ParameterizedLine;
import com.thoughtworks.twist.core.line.Sentence;
import com.thoughtworks.twist.core.reference.PreconditionClassReference;
import com.thoughtworks.twist.core.validation.ValidationModel;

import java.util.List;

/**
 * One context of a scenario's "Context:" line, such as: Application is running with user "bob".
 * Its words name the context class, its parameters go to that class's setUp and tearDown methods.
 * Contexts written the same way are equal.
 */
public class Precondition implements Fragment, ParameterizedLine, Comparable<Precondition> {
	/**
	 * Contexts are separated by commas on their line, so a context cannot hold one.
	 */
	public static final String[] SPECIAL_CHARACTERS = { "," };
	private static final String SET_UP = "setUp";
	private static final String TEAR_DOWN = "tearDown";
	/**
	 * This is not final because swapWithDynamicParamInternal replaces it.
	 */
	private Sentence sentence;
	private final ParameterLookup lookup;

	/**
	 * The text is taken without the spaces around it, as the contexts line is read, so that a
	 * context typed with a trailing space is found on its line again.
	 */
	public Precondition(String text, ParameterLookup lookup) {
		this.sentence = new Sentence(text.trim(), lookup);
		this.lookup = lookup;
	}

	/**
	 * The context's own sentence; swapping a fragment in it changes the context.
	 */
	public Sentence asSentence() {
		return sentence;
	}

	/**
	 * The words that name the context class, without the parameters.
	 */
	public Sentence asMethodSentence() {
		// For 'Application is running with user "bob"' this leaves "Application is running with
		// user".
		return sentence.filter(Parameter.class);
	}

	public String transform(TextOperation operation) {
		return asMethodSentence().transform(operation);
	}

	public String asFixtureName(Language language) {
		return language.toClassName(asMethodSentence());
	}

	public Sentence toSetupMethodName(Language language) {
		return new Sentence(language.fromElementName(SET_UP), lookup);
	}

	public Sentence toTearDownMethodName(Language language) {
		return new Sentence(language.fromElementName(TEAR_DOWN), lookup);
	}

	public ParameterLookup getLookup() {
		return lookup;
	}

	public String visibleText() {
		return sentence.text();
	}

	public String markupText() {
		return sentence.markupText();
	}

	public List<Parameter> parameters() {
		return sentence.collect(Parameter.class);
	}

	public String parameterAt(int position) {
		// The position counts parameters only, from 0; an index out of range throws from List.get.
		return parameters().get(position).value();
	}

	public void swapWithDynamicParameter(int position, String parameterName) {
		sentence.swap(parameters().get(position), new DynamicParameter(parameterName, lookup));
	}

	/**
	 * Puts the dynamic parameter in place of the parameter in the given sentence, which the context
	 * then reads as.
	 */
	public void swapWithDynamicParamInternal(String parameterName, Parameter parameter, Sentence sentence) {
		sentence.swap(parameter, new DynamicParameter(parameterName, lookup));
		// From here on, the context reads as the given sentence and no longer as its previous one.
		this.sentence = sentence;
	}

	/**
	 * Writes the value in place of every dynamic parameter of that name.
	 */
	public void swapBackWithStaticParameters(String parameterName, String value) {
		sentence.swapBackWithStaticParameters(parameterName, value);
	}

	public int compareTo(Precondition other) {
		// The ordering uses markup text, which keeps it consistent with equals.
		return markupText().compareTo(other.markupText());
	}

	@Override
	public boolean equals(Object obj) {
		// Equality and hash follow the sentence, so a context must not be swapped while it sits in
		// a hash set.
		return obj instanceof Precondition && markupText().equals(((Precondition) obj).markupText());
	}

	@Override
	public int hashCode() {
		return markupText().hashCode();
	}

	@Override
	public String toString() {
		return markupText();
	}

	/**
	 * Checks this context against the code, as the scenario does, and tells the listener of the
	 * problem found at that row and offset.
	 */
	public void validate(RuntimeLanguage runtime, ValidationModel model, ValidationListener listener, int rowIndex, int startCharOffset) {
		model.validatePrecondition(this, runtime, Fixture.NULL_FIXTURE, listener, rowIndex, startCharOffset);
	}

	/**
	 * Tells the action of the context's class, with the given type arguments (none for null). A
	 * context refers to its class wherever in it the offset points.
	 */
	public void open(LineAction action, Language language, int offset, String[] typeArguments) {
		// The offset is not used, and null type arguments become an empty array.
		action.forClass(new PreconditionClassReference(asFixtureName(language), typeArguments == null ? new String[0] : typeArguments));
	}
}

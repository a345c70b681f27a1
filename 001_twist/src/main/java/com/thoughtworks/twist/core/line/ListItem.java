package com.thoughtworks.twist.core.line;

import com.thoughtworks.twist.core.datatable.ParameterLookup;
import com.thoughtworks.twist.core.elements.ElementProcessor;
import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.execution.Fixtures;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.execution.MethodReference;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.fragments.DynamicParameter;
import com.thoughtworks.twist.core.fragments.Fragment;
import com.thoughtworks.twist.core.fragments.Hash;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.fragments.StaticParameter;
import com.thoughtworks.twist.core.reference.ClassReference;
import com.thoughtworks.twist.core.reference.SimpleNameClassReference;

import org.apache.commons.lang.StringEscapeUtils;

import java.util.List;

/**
 * A step of a workflow: "#" followed by the step's words and parameters. The editor shows it
 * without the "#", as a bullet. Parameters can be swapped in place, which changes the markup that
 * the scenario writes back. Items with the same kind and markup are equal.
 */
public abstract class ListItem extends Line implements ExecutableLine, ParameterizedLine {
	/**
	 * Swaps change this sentence in place. markupText, and with it equals and hashCode, change
	 * too, so an item must not be swapped while it sits in a hashed collection.
	 */
	final Sentence sentence;
	final ParameterLookup lookup;

	protected ListItem(String text, ParameterLookup lookup) {
		this(new Sentence(text, lookup), lookup);
	}

	ListItem(Sentence sentence, ParameterLookup lookup) {
		this.sentence = sentence;
		this.lookup = lookup;
	}

	public String text() {
		return sentence.text();
	}

	public String markupText() {
		return sentence.markupText();
	}

	/**
	 * The step without its "#".
	 */
	public Sentence sentence() {
		// The list is new but the fragments are shared, so a swap made through this sentence's
		// fragments shows in the step.
		return sentence.filter(Hash.class);
	}

	/**
	 * The step as written, without its "#": dynamic parameters keep their names.
	 */
	public String workflowStep() {
		return sentence().markupText();
	}

	public List<Parameter> parameters() {
		return sentence.collect(Parameter.class);
	}

	/**
	 * The parameters' values, in order.
	 */
	public List<String> parametersAsString() {
		return sentence.collectText(Parameter.class);
	}

	public String parameterAt(int position) {
		// Counts static and dynamic parameters together, from 0. A position out of range makes
		// List.get throw IndexOutOfBoundsException.
		return parameters().get(position).value();
	}

	public void swapWithDynamicParameter(int position, String parameterName) {
		// Replaces that one parameter instance only. Other parameters with the same value stay as
		// they are.
		sentence.swap(parameters().get(position), new DynamicParameter(parameterName, lookup));
	}

	/**
	 * Turns every static parameter with this value into the dynamic parameter of that name.
	 */
	public void swapWithDynamicParameter(String value, String parameterName) {
		for (StaticParameter parameter : sentence.collect(StaticParameter.class)) {
			if (parameter.value().equals(value)) {
				sentence.swap(parameter, new DynamicParameter(parameterName, lookup));
			}
		}
	}

	/**
	 * Writes the value in place of every dynamic parameter of that name.
	 */
	public void swapBackWithStaticParameters(String parameterName, String value) {
		sentence.swapBackWithStaticParameters(parameterName, value);
	}

	/**
	 * Only disabled steps are skipped by a run.
	 */
	public boolean cantExecute() {
		return false;
	}

	public String toMethodNameIn(Language language) {
		return language.toMethodName(sentence());
	}

	/**
	 * The method name and the number of parameters: steps with the same signature bind to the same
	 * method.
	 */
	public String toMethodSignature(Language language) {
		// Only the parameter count goes into the signature, never the values. Two steps differing
		// only in "bob" and "ann" give the same name(1).
		return toMethodNameIn(language) + "(" + parameters().size() + ")";
	}

	/**
	 * Calls the processor for the step, which starts at the visual offset, and then for its
	 * fragments.
	 */
	public void traverse(int offset, ElementProcessor processor) {
		processor.listItem(offset, this);
		sentence.traverse(offset, processor);
	}

	@Override
	public int toMarkupOffset(int offset) {
		return sentence.toMarkupOffset(offset);
	}

	@Override
	public boolean equals(Object obj) {
		// The class must match exactly, so a CircularListItem and an ExtractedListItem with the
		// same markup are not equal.
		return obj != null && getClass().equals(obj.getClass()) && markupText().equals(((ListItem) obj).markupText());
	}

	@Override
	public int hashCode() {
		return markupText().hashCode();
	}

	/**
	 * The method the step binds to: in the class of the first of the fixtures that implements it,
	 * or in ClassReference.NONE when none does or no fixtures are given (null). The offset is where
	 * in the step's shown text it is pointed at; a step refers to its method wherever it is.
	 */
	public MethodReference referenceAt(RuntimeLanguage<?> runtime, int offset, Fixtures fixtures) {
		// With no fixtures, or no fixture that implements the step, NULL_FIXTURE leads to
		// ClassReference.NONE below.
		Fixture fixture = fixtures == null ? Fixture.NULL_FIXTURE : fixtures.fixtureForListItem(this, runtime);
		ClassReference classReference = fixture == Fixture.NULL_FIXTURE ? ClassReference.NONE : new SimpleNameClassReference(
				fixture.toClassNameIn(runtime.language()));
		// The offset does not change the result.
		return new MethodReference(toMethodNameIn(runtime.language()), classReference, parameters().toArray(new Parameter[0]));
	}

	/**
	 * Whether the other step is part of this one, ignoring case: its method name is part of this
	 * step's method name in the language, or, without a language, its text is part of this step's.
	 */
	public boolean contains(ListItem part, Language language) {
		if (language == null) {
			// Compares shown text, so quoted parameter values take part in the match.
			return text().toLowerCase().contains(part.text().toLowerCase());
		}
		return toMethodNameIn(language).toLowerCase().contains(part.toMethodNameIn(language).toLowerCase());
	}

	/**
	 * Takes over, position by position, the values typed as static parameters in another step.
	 */
	public void swapWithStaticParametersFrom(List<Parameter> typed) {
		List<Parameter> own = parameters();
		// Pairs parameters by position. Extra parameters on either side are ignored, and a typed
		// dynamic parameter leaves the own parameter as it is.
		for (int i = 0; i < own.size() && i < typed.size(); i++) {
			if (typed.get(i) instanceof StaticParameter) {
				sentence.swap(own.get(i), new StaticParameter(typed.get(i).value()));
			}
		}
	}

	/**
	 * The markup that this step writes when it is reused in place of another.
	 */
	public String reuseText() {
		return markupText();
	}

	/**
	 * The step as a proposal shows it: each parameter between open and close, with the value that
	 * the step being typed has for it before the column where there is one.
	 */
	public String showDisplayStringForAutoCompletesUsing(String open, ListItem current, String close, int column) {
		List<Parameter> typed = current.parameters();
		StringBuilder display = new StringBuilder();
		int position = 0;
		for (Fragment fragment : sentence().collect(Fragment.class)) {
			if (fragment instanceof Parameter) {
				// A typed value counts only when it starts before the caret column, so text after
				// the caret does not fill the proposal.
				boolean typedBefore = position < typed.size() && current.sentence().offsetTillByReference(typed.get(position)) < column;
				display.append(open).append(typedBefore ? typed.get(position).value() : fragment.visibleText()).append(close);
				position++;
			} else {
				display.append(fragment.visibleText());
			}
		}
		return display.toString();
	}

	/**
	 * The step's text for the proposal's details, its parameters in bold.
	 */
	public String formatAsHtml() {
		StringBuilder html = new StringBuilder();
		for (Fragment fragment : sentence().collect(Fragment.class)) {
			// Escaped before the bold tags are added, so a "<" in a value cannot be read as markup
			// in the details.
			String text = StringEscapeUtils.escapeHtml(fragment.visibleText());
			html.append(fragment instanceof Parameter ? "<b>" + text + "</b>" : text);
		}
		return html.toString();
	}
}

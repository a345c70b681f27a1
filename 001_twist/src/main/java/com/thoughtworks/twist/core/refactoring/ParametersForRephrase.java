package com.thoughtworks.twist.core.refactoring;

import com.thoughtworks.twist.core.datatable.DefaultParameterLookup;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.fragments.Fragment;
import com.thoughtworks.twist.core.fragments.Hash;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.line.Sentence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A sentence typed in a rephrase dialog. For each of its parameters the order gives the index of the
 * old parameter it stands for, or -1 for a new one: each use of the step keeps its own value for a
 * parameter that stays, and gets the value typed in the dialog for a new one.
 */
public class ParametersForRephrase extends RephrasedSentence {
	private final List<Integer> parameterOrder;
	private final List<ParameterInformation> parameterInformations;
	private final int newParameterCount;

	public ParametersForRephrase(String newName, List<Integer> parameterOrder, List<ParameterInformation> parameterInformations) {
		this(newName, parameterOrder, parameterInformations, parse(newName).collect(Parameter.class).size());
	}

	/**
	 * newParameterCount is passed in so that a subclass can report a value other than the number
	 * of parameters in newName.
	 */
	public ParametersForRephrase(String newName, List<Integer> parameterOrder, List<ParameterInformation> parameterInformations, int newParameterCount) {
		super(newName);
		this.parameterOrder = parameterOrder;
		this.parameterInformations = parameterInformations;
		this.newParameterCount = newParameterCount;
	}

	private static Sentence parse(String text) {
		return new Sentence(text, new DefaultParameterLookup());
	}

	@Override
	public String newSentence(List<String> oldParameters, Language language) {
		StringBuilder sentence = new StringBuilder();
		int position = 0;
		// Only the Parameter fragments advance the position, so the n-th parameter of the new text
		// takes parameterOrder.get(n).
		for (Fragment fragment : parse(newName).collect(Fragment.class)) {
			if (fragment instanceof Parameter) {
				// If the position is past the end of parameterOrder or maps to -1, old is null and
				// the parameter keeps the text typed in the dialog.
				String old = oldParameter(oldParameters, position < parameterOrder.size() ? parameterOrder.get(position) : null);
				sentence.append(old == null ? fragment.markupText() : old);
				position++;
			} else if (!(fragment instanceof Hash)) {
				sentence.append(fragment.markupText());
			}
		}
		return sentence.toString();
	}

	@Override
	public int newParameterCount() {
		return newParameterCount;
	}

	/**
	 * None when the rephrase leaves the method's parameters as they are.
	 */
	@Override
	public List<ParameterInformation> parameterInfos() {
		// The list is copied, so callers cannot change this object's list.
		return parameterInformations == null ? Collections.<ParameterInformation> emptyList() : new ArrayList<ParameterInformation>(parameterInformations);
	}
}

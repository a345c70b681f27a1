package com.thoughtworks.twist.core.refactoring;

import com.thoughtworks.twist.core.execution.Language;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A method signature changed in code: its new name and, for each new parameter, its old index, or
 * -1 with the default value that the steps then pass. The scenario text becomes the words of the
 * name followed by the parameters in their new order.
 */
public class ParametersForRephraseFromCode extends RephrasedSentence {
	/**
	 * parameters and oldIndices are matched by position, so they must have the same length.
	 */
	private final List<String> parameters;
	private final List<Integer> oldIndices;

	public ParametersForRephraseFromCode(String newMethodName, List<String> parameters, List<Integer> oldIndices) {
		super(newMethodName);
		this.parameters = parameters;
		this.oldIndices = oldIndices;
	}

	@Override
	public String newSentence(List<String> oldParameters, Language language) {
		List<String> newParameters = new ArrayList<String>();
		for (int i = 0; i < oldIndices.size(); i++) {
			// With oldIndices [1, -1] and old ["\"bob\"", "<user>"], the list becomes "<user>"
			// followed by the default value of the second parameter.
			String old = oldParameter(oldParameters, oldIndices.get(i));
			if (old != null) {
				newParameters.add(old);
			} else if (oldIndices.get(i) < 0) {
				newParameters.add(asParameter(parameters.get(i)));
			}
		}
		return wordsAndParameters(language.fromElementName(newName), newParameters);
	}

	@Override
	public int newParameterCount() {
		// The number of parameters in the new signature, not the number placed in the sentence.
		return parameters.size();
	}

	/**
	 * None: the code has already changed.
	 */
	@Override
	public List<ParameterInformation> parameterInfos() {
		return Collections.emptyList();
	}
}

/*
 * Turns dialog text into DialogParameterPart objects. The text is parsed as a simple list item and
 * filtered by Hash before its parameters are collected. Each parameter's offset within that
 * filtered sentence then gives the start of a part.
 */
package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.fragments.Hash;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.line.Sentence;
import com.thoughtworks.twist.core.parser.SimpleListItemParser;

import java.util.ArrayList;
import java.util.List;

public class DialogSentenceParameterParser{

	public List<DialogParameterPart> parse(String text) {
		// Offsets below are measured on the filtered sentence, not on the raw text.
		Sentence line = new SimpleListItemParser().parseSimpleListItem(text).filter(Hash.class);
		List<DialogParameterPart> dialogParameters = new ArrayList<DialogParameterPart>();
		createParameters(dialogParameters, line, line.collect(Parameter.class));
		return dialogParameters;
	}

	private void createParameters(List<DialogParameterPart> dialogParameters, Sentence line, List<Parameter> parameters) {
		for (Parameter parameter : parameters) {
			int start = line.offsetTillByReference(parameter);
			// The part's text begins with an added quote, so its start is placed one position
			// before the offset the sentence reports.
			dialogParameters.add(new DialogParameterPart(parameter.visibleText(), start - 1));
		}
	}

}

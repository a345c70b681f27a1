/*
 * Registers an added parameter in a ParameterInfos set, taking its type and a unique name from its
 * declaration text.
 */
package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.refactoring.ParameterInformation;
import com.thoughtworks.twist.core.refactoring.ParameterInfos;

public class AddedParameterInformation extends ParameterInformation {
	public AddedParameterInformation(String name, int newIndex) {
		super(name, newIndex);
	}

	public void updateParameterInfo(ParameterInfos parameterInfos) {
		String paramAndType = parameterTypeAndName(value);
		String[] typeAndName = paramAndType.split("\\s+");
		// The name token loses its last character, so "String name," gives "name". Text with fewer
		// than two whitespace-separated tokens throws ArrayIndexOutOfBoundsException.
		String newParamName = parameterInfos.getNonDuplicateName(typeAndName[1].substring(0, typeAndName[1].length() - 1));
		parameterInfos.add(typeAndName[0], newParamName, addQuotesBasedOnType(typeAndName[0]));
	}
}

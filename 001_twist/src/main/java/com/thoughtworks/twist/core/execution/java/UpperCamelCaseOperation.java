package com.thoughtworks.twist.core.execution.java;

import com.thoughtworks.twist.core.TextOperation;
import com.thoughtworks.twist.core.binding.CamelingUtility;

/**
 * The words of a workflow title or context as a Java class name: "Logged In" gives "LoggedIn".
 */
public class UpperCamelCaseOperation implements TextOperation {

	public String transform(String text) {
		String lowerCamelCase = CamelingUtility.camelCase(text);
		// Text that camel-cases to nothing is returned empty, since charAt(0) would throw on it.
		if (lowerCamelCase.length() == 0) {
			return lowerCamelCase;
		}
		return Character.toUpperCase(lowerCamelCase.charAt(0)) + lowerCamelCase.substring(1);
	}

}

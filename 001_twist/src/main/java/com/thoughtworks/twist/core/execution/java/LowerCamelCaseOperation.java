package com.thoughtworks.twist.core.execution.java;

import com.thoughtworks.twist.core.TextOperation;
import com.thoughtworks.twist.core.binding.CamelingUtility;

/**
 * The words of a step as a Java method or field name: "enter user name" gives "enterUserName".
 */
public class LowerCamelCaseOperation implements TextOperation {

	public String transform(String text) {
		// This shares CamelingUtility with UpperCamelCaseOperation, so both case every letter
		// after the first the same way.
		return CamelingUtility.camelCase(text);
	}

}

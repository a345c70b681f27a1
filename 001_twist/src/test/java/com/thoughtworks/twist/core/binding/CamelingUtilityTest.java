package com.thoughtworks.twist.core.binding;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.thoughtworks.twist.core.execution.java.LowerCamelCaseOperation;
import com.thoughtworks.twist.core.execution.java.UpperCamelCaseOperation;

public class CamelingUtilityTest {

	@Test
	public void stepWordsBecomeMethodAndClassNames() {
		assertEquals("enterUserName", new LowerCamelCaseOperation().transform("enter user name"));
		// Trailing punctuation is dropped, and an all-caps run such as HTML keeps its capitals in
		// the middle of the name.
		assertEquals("verifyHTMLTitleIs", new LowerCamelCaseOperation().transform("Verify HTML title is:"));
		// The hyphen is dropped and the digit is kept.
		assertEquals("LoggedInAsAdmin2", new UpperCamelCaseOperation().transform("logged in as admin-2"));
	}

	@Test
	public void methodNamesBecomeStepWordsAgain() {
		assertEquals("enter user name", CamelingUtility.uncamel("enterUserName"));
		// Going back, an all-caps run becomes a single lowercase word.
		assertEquals("verify html title", CamelingUtility.uncamel("verifyHTMLTitle"));
		assertEquals("Login page", CamelingUtility.uncamelAndCapitalize(CamelingUtility.camelCase("login_page")));
	}

}

package com.thoughtworks.twist.language.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.core.datatable.DefaultParameterLookup;
import com.thoughtworks.twist.core.execution.LanguageValidationCallback;
import com.thoughtworks.twist.core.line.Sentence;
import com.thoughtworks.twist.core.line.SimpleListItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Checks the Java naming rules that bind scenario text to code, in both directions.
 */
public class JavaLanguageTest {
	private final JavaLanguage java = new JavaLanguage();

	@Test
	public void stepTextGivesMethodNameAndBack() {
		SimpleListItem step = new SimpleListItem("# enter user name \"bob\" and password <password>");
		// Quoted values and <parameters> are left out of the method name; the signature keeps only
		// their count, here 2.
		assertEquals("enterUserNameAndPassword", step.toMethodNameIn(java));
		assertEquals("enterUserNameAndPassword(2)", step.toMethodSignature(java));
		assertEquals("enter user name and password", java.fromElementName("enterUserNameAndPassword"));
		// The capitals of "HTML" become one lower-case word, and the trailing "?" is kept.
		assertEquals("verify html title?", java.fromElementName("verifyHTMLTitle?"));
		// A digit inside a word survives the round trip unchanged.
		assertEquals("enterUser2Name", java.toMethodName(java.fromElementName("enterUser2Name")));
	}

	@Test
	public void titlesAndContextsGiveClassNamesAndColumnsGiveSettersAndFields() {
		assertEquals("LoginWorkflow", java.toClassName("Login workflow"));
		assertEquals("LoggedInAs", java.toClassName(new Sentence("Logged in as \"admin\"", new DefaultParameterLookup())));
		assertEquals("setUserName", java.setterName("user name"));
		assertEquals("userName", java.toFieldName("User name"));
	}

	@Test
	public void invalidIdentifiersAreReportedWithTheirReason() {
		final List<String> reasons = new ArrayList<String>();
		LanguageValidationCallback callback = new LanguageValidationCallback() {
			public void invalidIdentifier(String text, String reason) {
				reasons.add(text + ": " + reason);
			}
		};
		// A valid name adds no reason, so the list below holds only the three rejections, in call
		// order.
		assertTrue(java.isValidMethodName(sentence("open the page"), callback));
		assertFalse(java.isValidMethodName(sentence("2 items in cart"), callback));
		assertFalse(java.isValidClassName(sentence("\"x\" --"), callback));
		// "Class" is rejected as the keyword 'class', so the keyword check does not depend on
		// case.
		assertFalse(java.isValidMethodName(sentence("Class"), callback));
		assertEquals("[2 items in cart: A method name cannot start with '2', \"x\" --: A class name needs at least one letter, "
				+ "Class: 'class' is a Java keyword]", reasons.toString());
		assertTrue(java.isValidPackageName("com.acme.fixtures"));
		// "new" is a Java keyword, so a package with that segment is rejected.
		assertFalse(java.isValidPackageName("com.new.fixtures"));
	}

	private static Sentence sentence(String text) {
		return new Sentence(text, new DefaultParameterLookup());
	}
}

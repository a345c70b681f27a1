package com.thoughtworks.twist.core.execution;

/**
 * Checks for fixture methods. A check that does not hold throws AssertionError, which the run
 * reports as a failed verification of the step.
 */
public class TwistVerification {

	public static void verifyTrue(String message, boolean condition) {
		if (!condition) {
			throw new AssertionError(message);
		}
	}

	public static void verifyTrue(boolean condition) {
		verifyTrue("Expected true", condition);
	}

	public static void verifyFalse(String message, boolean condition) {
		verifyTrue(message, !condition);
	}

	public static void verifyFalse(boolean condition) {
		verifyFalse("Expected false", condition);
	}

	public static void verifyEquals(String message, Object expected, Object actual) {
		// Null equals only null; otherwise expected.equals decides, so the argument order matters
		// for an equals that is not symmetric.
		if (expected == null ? actual != null : !expected.equals(actual)) {
			// With the message "count", 3 and 4 give "count expected:<3> but was:<4>".
			throw new AssertionError((message == null ? "" : message + " ") + "expected:<" + expected + "> but was:<" + actual + ">");
		}
	}

	public static void verifyEquals(Object expected, Object actual) {
		// Without a message, the text starts directly with "expected:".
		verifyEquals(null, expected, actual);
	}
}

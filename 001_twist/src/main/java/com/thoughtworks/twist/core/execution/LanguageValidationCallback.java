package com.thoughtworks.twist.core.execution;

/**
 * Told by a language why a text is not a valid identifier.
 */
public interface LanguageValidationCallback {

	/**
	 * For callers that only need the boolean answer.
	 */
	LanguageValidationCallback NONE = new LanguageValidationCallback() {
		// Drops the reason; only the boolean result of the check is left.
		public void invalidIdentifier(String text, String reason) {
		}
	};

	void invalidIdentifier(String text, String reason);
}

/*
 * Callback for showing or clearing an error message; NONE ignores both calls.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.common;

public interface ErrorListener {

	public static final ErrorListener NONE = new ErrorListener() {
		public void clearErrorMessage() {
		}
		public void setError(String error) {
		}
	};

	void clearErrorMessage();
	void setError(String error);

}

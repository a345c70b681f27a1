package com.thoughtworks.twist.core.line;

/**
 * A line that a run executes: a step or a table row.
 */
public interface ExecutableLine {

	/**
	 * No line: the next line of a manual run when the current one is the last, and the current
	 * line while contexts run.
	 */
	ExecutableLineWithElement NONE = new ExecutableLineWithElement(new ExecutableLine() {
		// Empty texts let callers show or compare NONE like any other line, without a null check.
		public String text() {
			return "";
		}

		public String markupText() {
			return "";
		}
	}, null);

	String text();

	String markupText();
}

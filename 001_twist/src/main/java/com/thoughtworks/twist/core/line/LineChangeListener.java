package com.thoughtworks.twist.core.line;

/**
 * Told when a line of the scenario gets new text, for example when a table cell is edited.
 */
public interface LineChangeListener {
	void lineChanged(int actualLineNumber, String text, int caretOffset);
}

package com.thoughtworks.twist.core;

/**
 * Told before and after the visual text of a scenario changes, with the range in the visual text,
 * the number of lines and characters replaced and the number that replace them.
 */
public interface TextListener {

	void textChanging(Scenario scenario, int visualStartOffset, int replaceLineCount, String text, int newLineCount, int replaceCharCount,
			int newCharCount);

	/**
	 * Called after the change, so the scenario already reads as the new text, as TableModel relies
	 * on.
	 */
	void textChanged(Scenario scenario, int visualStartOffset, int replaceLineCount, String text, int newLineCount, int replaceCharCount,
			int newCharCount);
}

package com.thoughtworks.twist.core;

import com.thoughtworks.twist.core.line.ListItem;

/**
 * What the scenario may do while the user types: write a change of its own to the file instead of
 * the key press, or let the key press through unchanged.
 */
public interface AutoEditAction {

	/**
	 * Writes the text over the actual range instead of the key press and puts the caret at the
	 * visual position.
	 */
	void perform(int actualStartOffset, int length, String text, int caretPosition);

	/**
	 * Drops the key press.
	 */
	void supress();

	/**
	 * The fixture that implements the step, or Fixture.NULL_FIXTURE.
	 */
	Fixture fixtureFor(ListItem listItem);
}

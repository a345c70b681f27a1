package com.thoughtworks.twist.core.refactoring;

/**
 * Receives the text a rename replaces in a scenario: where it starts in the file, its length, the
 * text as it was and the text that takes its place.
 */
public interface RenameAction {
	void rename(int actualOffset, int length, String oldName, String newName);
}

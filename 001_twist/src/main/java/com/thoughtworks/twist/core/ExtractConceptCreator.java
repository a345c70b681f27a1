package com.thoughtworks.twist.core;

import com.thoughtworks.twist.core.line.ExtractedListItem;

import org.eclipse.ltk.core.refactoring.Change;

/**
 * Writes the file of a concept that is being extracted, as changes that can be undone.
 */
public interface ExtractConceptCreator {
	/**
	 * Takes the concept whose file the changes write or delete.
	 */
	void handleFileFor(ExtractedListItem extractedListItem);

	/**
	 * Call handleFileFor first; both changes are for the concept given there.
	 */
	Change fileCreationChange();

	Change fileDeletionChange();
}

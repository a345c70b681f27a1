package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.refactoring.RephrasedSentence;

import org.eclipse.swt.custom.StyledText;

/**
 * What a rename dialog renames: how the typed sentence edits, is checked, and becomes the result.
 */
public interface RenameDialogStrategy {

	/**
	 * The new name comes first; RenameDialog passes the typed sentence, then the initial one.
	 */
	RephrasedSentence dialogResult(String newName, String oldName);

	DialogSentence dialogSentence(StyledText nameText);

	RenameDialogValidation validation();
}

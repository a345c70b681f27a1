package com.thoughtworks.twist.eclipse.core.editor.refactoring;

/**
 * Renames the element in code, and through it the scenarios, as the rename dialog decided.
 */
public interface RenameRefactoringAction {
	/**
	 * Takes what the rename dialog closed with.
	 */
	void rename(RephraseResult result);
}

package com.thoughtworks.twist.eclipse.core.editor.refactoring;

/**
 * Renames a context's class and changes its setUp and tearDown as the rephrase dialog decided.
 */
public interface RenameRephraseRefactoringAction {
	/**
	 * Takes what the rephrase dialog closed with.
	 */
	void renameAndRephrase(RephraseResult result);
}

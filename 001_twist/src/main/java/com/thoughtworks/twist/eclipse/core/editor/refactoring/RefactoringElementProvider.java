package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.refactoring.RenameAction;
import com.thoughtworks.twist.core.reference.Reference;

/**
 * The scenario element a rename works on: its text as written and its element in code.
 */
public interface RefactoringElementProvider {

	Reference referenceOfElementInCode(RuntimeLanguage runtime);

	OldName elementToBeRefactored(Language language);

	/**
	 * Takes the text that a rename would replace, as the name of the element.
	 */
	public static class OldName implements RenameAction {
		/**
		 * Null until rename is called. A later call overwrites it.
		 */
		public String name;

		/**
		 * Offset, length and the new name are ignored; only the text as written is kept.
		 */
		public void rename(int actualOffset, int length, String oldName, String newName) {
			this.name = oldName;
		}
	}
}

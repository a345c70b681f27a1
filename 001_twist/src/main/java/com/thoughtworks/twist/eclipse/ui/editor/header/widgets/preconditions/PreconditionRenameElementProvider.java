/*
 * Gives the rename refactoring two things for a precondition. The code element is a class whose
 * name the runtime language derives from the precondition's method sentence. The old name is the
 * precondition's markup text.
 */
package com.thoughtworks.twist.eclipse.ui.editor.header.widgets.preconditions;

import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.core.reference.Reference;
import com.thoughtworks.twist.core.reference.SimpleNameClassReference;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.RefactoringElementProvider;

public final class PreconditionRenameElementProvider implements RefactoringElementProvider {

	private final Precondition precondition;

	public PreconditionRenameElementProvider(Precondition precondition) {
		this.precondition = precondition;
    }

	public Reference referenceOfElementInCode(RuntimeLanguage runtime) {
		// The language converts the method-form sentence to a class name, so renaming targets the
		// precondition's class and not a method.
		String className = runtime.language().toClassName(precondition.asMethodSentence());
		return new SimpleNameClassReference(className);
	}

	public RefactoringElementProvider.OldName elementToBeRefactored(Language language) {
		OldName oldName = new OldName();
		// The old name is the text as written in the scenario, not the derived class name.
		oldName.name = precondition.markupText();
		return oldName;
	}
}

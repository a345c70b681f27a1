/*
 * Starts the Push To Implementation refactoring from an editor. execute returns at once unless the
 * editor has a non-empty text selection. Otherwise it wraps the refactoring in
 * ExtractConceptRefactoringWizard and opens it through JDT's RefactoringStarter on the workbench's
 * active shell.
 */
package com.thoughtworks.twist.eclipse.ui.refactoring;

import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.PushToImplementationRefactoring;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jdt.internal.ui.refactoring.actions.RefactoringStarter;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.Workbench;

public class PushToImplementationRefactoringHandler {

	private Editor editor;

	private final PushToImplementationRefactoring refactoring;

	public PushToImplementationRefactoringHandler(Editor editor, PushToImplementationRefactoring refactoring) {
		this.editor = editor;
		this.refactoring = refactoring;
	}

	private TextSelection selection() {
		ISelectionProvider selectionProvider = editor.getSelectionProvider();
		
		// A missing provider or a non-text selection falls back to an empty selection at offset 0,
		// which execute treats as nothing selected.
		if (selectionProvider != null && selectionProvider.getSelection() != null && selectionProvider.getSelection() instanceof TextSelection)
			return (TextSelection) selectionProvider.getSelection();
		else 
			return new TextSelection(0, 0);
	}

	public void execute() throws ExecutionException {
		
		// An empty selection means there are no steps to push, so no wizard opens.
		if (selection().getLength() == 0)
			return;
		
		ExtractConceptRefactoringWizard wizard = new ExtractConceptRefactoringWizard(refactoring);
		
		// The wizard receives the refactoring as it was handed to the constructor.
		new RefactoringStarter().activate(wizard, getShell(), "Push To Implementation", 2);
	}
	
	private Shell getShell() {
		return Workbench.getInstance().getDisplay().getActiveShell();
	}

}

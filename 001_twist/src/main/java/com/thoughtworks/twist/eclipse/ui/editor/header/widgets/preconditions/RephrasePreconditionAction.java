/*
 * An F2 action that rephrases a precondition. It builds an element provider for the precondition
 * and opens a dialog seeded with the visible text. The dialog's result goes to the rename/rephrase
 * refactoring from the project's language action factory, and the editor's document widget is then
 * refreshed. Whether the action is enabled is decided by the navigate-to-precondition action for
 * the same precondition.
 */
package com.thoughtworks.twist.eclipse.ui.editor.header.widgets.preconditions;

import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.RenameRephraseRefactoringAction;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.RephraseResult;
import com.thoughtworks.twist.eclipse.core.language.LanguageActionFactory;
import com.thoughtworks.twist.eclipse.core.language.TwistLanguageRegistry;
import com.thoughtworks.twist.eclipse.core.preconditions.RephrasePreconditionDialogLauncher;
import com.thoughtworks.twist.eclipse.ui.editor.header.widgets.DropdownAction;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

public class RephrasePreconditionAction implements DropdownAction {

	private final Editor editor;
	private final Precondition precondition;

	public RephrasePreconditionAction(Editor editor, Precondition precondition) {
		this.editor = editor;
		this.precondition = precondition;
	}

	public void execute() {
		// The runtime language is looked up for the editor's project and shared by the dialog and
		// the refactoring.
		RuntimeLanguage runtime = TwistCorePlugin.getDefault().runtimeLanguageFor(editor.getProject());
		// The same provider instance goes to both the dialog launcher and the refactoring, so both
		// resolve the same class and setUp/tearDown methods.
		PreconditonRephraseElementProvider elementProvider = new PreconditonRephraseElementProvider(precondition, editor.getElementResolver());
		RephrasePreconditionDialogLauncher dialogLauncher = new RephrasePreconditionDialogLauncher(Display.getDefault().getActiveShell(), runtime.language(), elementProvider);
		RephraseResult result = dialogLauncher.launch(precondition.visibleText());
		LanguageActionFactory factory = new TwistLanguageRegistry().actionFactoryForProject(editor.getProject(), TwistCorePlugin.getDefault().runtimeLanguageFor(editor.getProject()));
		RenameRephraseRefactoringAction refactoring = factory.renameRephraseRefactoringAction(runtime, elementProvider, editor.getProject());
		// The dialog's result is passed straight to the refactoring without further checks here.
		refactoring.renameAndRephrase(result);

		// Refreshes the editor's document widget so the renamed text shows after the refactoring.
		editor.getTextViewer().getDocumentAdapter().refreshWidget();
	}

	public boolean isEnabled() {
		LanguageActionFactory factory = new TwistLanguageRegistry().actionFactoryForProject(editor.getProject(), TwistCorePlugin.getDefault().runtimeLanguageFor(editor.getProject()));
		// The action is enabled exactly when navigating to this precondition's code is possible.
		return factory.navigateToPreconditionAction(editor, precondition).isEnabled();
	}

	public String getLabel() {
		return "Rephrase ";
	}

	public int accelerator() {
		return SWT.F2;
	}
}

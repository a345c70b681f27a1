/*
 * Opens a rename dialog titled for rephrasing a context across scenarios, configured with a
 * strategy built from the language and element provider given at construction, and returns
 * whatever the dialog's open call yields.
 */
package com.thoughtworks.twist.eclipse.core.preconditions;

import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.RenameDialog;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.RephraseDialog;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.RephrasePreconditionDialogStrategy;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.RephraseResult;
import com.thoughtworks.twist.eclipse.ui.editor.header.widgets.preconditions.PreconditonRephraseElementProvider;

import org.eclipse.swt.widgets.Shell;

public class RephrasePreconditionDialogLauncher implements DialogLauncher {
	private final Shell shell;
	private final Language language;
	private final PreconditonRephraseElementProvider elementProvider;
	public RephrasePreconditionDialogLauncher(Shell shell, Language language, PreconditonRephraseElementProvider elementProvider) {
		this.shell = shell;
		this.language = language;
		this.elementProvider = elementProvider;
	}

	@Override
	public RephraseResult launch(String initialText) {
		String messageText = "Rephrase the Context across scenarios.";
		// A new dialog and strategy are built on every call, so no dialog state carries over
		// between launches; the dialog starts out showing initialText.
		RephraseDialog renameDialog = new RenameDialog(shell, initialText, "Rephrase Context", new RephrasePreconditionDialogStrategy(language, elementProvider), messageText);
		return renameDialog.open();
	}
}

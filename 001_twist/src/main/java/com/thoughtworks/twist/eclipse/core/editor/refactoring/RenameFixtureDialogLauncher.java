package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.refactoring.ParametersForRephrase;
import com.thoughtworks.twist.core.refactoring.RephrasedSentence;
import com.thoughtworks.twist.eclipse.core.preconditions.DialogLauncher;

import java.util.ArrayList;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens the rename dialog for a fixture: a workflow title or table name whose class is renamed.
 */
public class RenameFixtureDialogLauncher implements DialogLauncher {
	private final Shell shell;
	private final Language language;

	public RenameFixtureDialogLauncher(Shell shell, Language language) {
		this.shell = shell;
		this.language = language;
	}

	public RephraseResult launch(String name) {
		RenameDialogStrategy strategy = new RenameDialogStrategy() {
			public RephrasedSentence dialogResult(String newName, String oldName) {
				// A fixture name takes no parameters: no order change and no parameter
				// information.
				return new ParametersForRephrase(newName, new ArrayList<Integer>(), null);
			}

			public DialogSentence dialogSentence(StyledText nameText) {
				// Always the plain context sentence, never the overloaded variant.
				return new PreconditionDialogSentence(nameText);
			}

			public RenameDialogValidation validation() {
				return new DefaultRenameValidation(language);
			}
		};
		// Cancelling gives a result that is not to be done.
		return new RenameDialog(shell, name, "Rename Fixture", strategy, "Rename the fixture class and the scenarios that use it.").open();
	}
}

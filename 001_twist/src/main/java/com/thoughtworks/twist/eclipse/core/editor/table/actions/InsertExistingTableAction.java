package com.thoughtworks.twist.eclipse.core.editor.table.actions;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.eclipse.core.ScenariosModel;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.ScenarioSourceViewer;
import com.thoughtworks.twist.eclipse.core.editor.action.TwistAction;
import com.thoughtworks.twist.eclipse.core.table.wizards.reuseexisting.ReuseExistingTableCompletionProposal;
import com.thoughtworks.twist.eclipse.core.table.wizards.reuseexisting.ReuseExistingTableWizard;
import com.thoughtworks.twist.eclipse.ui.editor.ScenarioEditor;
import com.thoughtworks.twist.eclipse.ui.editor.actions.insert.ActionOnEmptyLine;

import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Inserts, on an empty line of the scenario, a business-rules table that reuses the fixture of an
 * existing one, through the reuse-existing-table wizard.
 */
public class InsertExistingTableAction extends ActionOnEmptyLine implements TwistAction {
	private final ScenarioSourceViewer sourceViewer;

	public InsertExistingTableAction(ScenarioEditor targetEditor, ScenarioSourceViewer sourceViewer) {
		super("Business Rules Table", targetEditor);
		this.sourceViewer = sourceViewer;
	}

	/**
	 * Uses the completion proposal's label, so the menu and the completion list read the same.
	 */
	public String getText() {
		return ReuseExistingTableCompletionProposal.INSERT_A_NEW_BUSINESS_RULES_TABLE;
	}

	/**
	 * The table replaces the text of the selected line.
	 */
	protected void insertAt(TextSelection selection) {
		Scenario scenario = editor.getScenario();
		// The selection gives a document line. The scenario measures text by visual line, so the
		// line is converted first.
		int actualLine = selection.getStartLine();
		// The length of that line's visual text, which the wizard replaces with the table.
		int lengthToReplace = scenario.visualTextAtVisualLine(scenario.toVisualLineNumber(actualLine)).length();
		// A new model is built for each insertion, for the editor's project and its runtime
		// language.
		ScenariosModel scenariosModel = new ScenariosModel(editor.getProject(), TwistCorePlugin.getDefault().runtimeLanguageFor(
				editor.getProject()));
		ReuseExistingTableWizard wizard = new ReuseExistingTableWizard(scenariosModel, actualLine, lengthToReplace);
		wizard.initialize(sourceViewer.getDocument());
		// open() blocks until the wizard closes.
		new WizardDialog(Display.getDefault().getActiveShell(), wizard).open();
	}
}

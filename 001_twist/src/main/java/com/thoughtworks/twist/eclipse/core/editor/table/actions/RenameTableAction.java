package com.thoughtworks.twist.eclipse.core.editor.table.actions;

import com.thoughtworks.twist.core.elements.Table;
import com.thoughtworks.twist.eclipse.core.ScenariosModel;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.ScenarioSourceViewer;
import com.thoughtworks.twist.eclipse.core.editor.table.RulesTable;
import com.thoughtworks.twist.eclipse.core.table.wizards.rename.RenameTableWizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.WizardDialog;

/**
 * Opens the wizard that renames a rules table and its columns, in the scenarios and in the
 * fixture.
 */
public class RenameTableAction extends Action {
	private final org.eclipse.swt.widgets.Table table;
	private final Table tableElement;
	private final IProject project;
	private final ScenarioSourceViewer sourceViewer;
	private final RulesTable rulesTable;

	public RenameTableAction(org.eclipse.swt.widgets.Table table, Table tableElement, IProject project,
			ScenarioSourceViewer sourceViewer, RulesTable rulesTable) {
		super("Rename Table...");
		this.table = table;
		this.tableElement = tableElement;
		this.project = project;
		this.sourceViewer = sourceViewer;
		this.rulesTable = rulesTable;
	}

	@Override
	public void run() {
		// A new model is built on each run, for the project and its runtime language.
		ScenariosModel scenariosModel = new ScenariosModel(project, TwistCorePlugin.getDefault().runtimeLanguageFor(project));
		RenameTableWizard wizard = new RenameTableWizard(scenariosModel, tableElement, rulesTable, sourceViewer);
		// The wizard is given the current document along with the shown table and the viewer, so
		// it can change both.
		wizard.initialize(sourceViewer.getDocument());
		// Parented on the table's shell. open() blocks until the wizard closes.
		new WizardDialog(table.getShell(), wizard).open();
	}
}

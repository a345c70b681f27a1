/*
 * Wizard that renames an existing table and its columns. It creates one mediator for the table and
 * shares it with its single page, where the name and columns are edited. On finish, a workspace
 * runnable reads the accepted name and column list from that same mediator and passes them, with
 * the inherited document, to the fixture generator's rename. The generator is given a presentation
 * that refreshes tables in the scenario editors.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.rename;

import com.thoughtworks.twist.core.elements.Table;
import com.thoughtworks.twist.eclipse.core.Presentation;
import com.thoughtworks.twist.eclipse.core.ScenariosModel;
import com.thoughtworks.twist.eclipse.core.code.generation.FixtureGenerator;
import com.thoughtworks.twist.eclipse.core.editor.ScenarioSourceViewer;
import com.thoughtworks.twist.eclipse.core.editor.table.RulesTable;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.AbstractTableWizard;
import com.thoughtworks.twist.eclipse.core.utils.Resources;

import java.util.List;

import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.wizard.IWizard;

public class RenameTableWizard extends AbstractTableWizard implements IWizard {

	private static final String RENAME_EXISTING_TABLE = "Rename Table";
	private final Table tableElement;
	private final RulesTable scenarioTable;
	private RenameTableMediator mediator;
	private final ScenarioSourceViewer sourceViewer;

	public RenameTableWizard(ScenariosModel scenariosModel, Table tableElement,
			RulesTable scenarioTable, ScenarioSourceViewer sourceViewer) {
		super(scenariosModel);
		this.tableElement = tableElement;
		this.scenarioTable = scenarioTable;
		this.sourceViewer = sourceViewer;
		// Created in the constructor so addPages and the finish runnable share the same instance
		// and its state.
		mediator = new RenameTableMediator(tableElement, scenariosModel);
		setWindowTitle(RENAME_EXISTING_TABLE);
	}

	@Override
	public void addPages() {
		addPage(new RenameTablePage(RENAME_EXISTING_TABLE, mediator));
	}

	@Override
	protected IWorkspaceRunnable createWorkspaceRunnableForPerformFinish() {
		return new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor) throws CoreException,
					OperationCanceledException {
				try {
					// The name and columns are read from the mediator when the runnable runs, not
					// when it is created.
					List<RenameColumn> afterRenameColumns = mediator.getColumnsAfterRename();
					Presentation presentation = new Presentation() {
						@Override
						public void refreshPresentation() {
							Resources.refreshTablesInScenarioEditors();
						}
					};
					new FixtureGenerator(scenariosModel).renameTable(
							tableElement, afterRenameColumns, document, mediator
							.getTableName(), presentation);
				} finally {
					// Done in finally so the monitor is marked done even when the rename throws; a
					// null monitor is accepted.
					if (monitor != null) {
						monitor.done();
					}
				}
			}

		};
	}

}

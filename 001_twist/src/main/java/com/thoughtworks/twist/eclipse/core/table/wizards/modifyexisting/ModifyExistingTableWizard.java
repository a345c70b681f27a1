/*
 * Implements a wizard that changes the columns of one scenario table already present in an editor.
 * It creates a single mediator and shares it with its only page. beforePerformFinish lets the
 * mediator ask the user to confirm removing columns. The finish runnable writes the full column
 * set into a copy of the table without notifying the styled text, then re-collects the scenario's
 * tables. On the table starting at the same line, it re-initialises the RulesTable and has
 * FixtureGenerator modify the fixture using the names of the newly added columns.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.modifyexisting;

import com.thoughtworks.twist.core.elements.Table;
import com.thoughtworks.twist.eclipse.core.ScenariosModel;
import com.thoughtworks.twist.eclipse.core.code.generation.FixtureGenerator;
import com.thoughtworks.twist.eclipse.core.editor.ScenarioSourceViewer;
import com.thoughtworks.twist.eclipse.core.editor.table.Column;
import com.thoughtworks.twist.eclipse.core.editor.table.RulesTable;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.AbstractTableWizard;

import java.util.List;

import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.wizard.IWizard;

public class ModifyExistingTableWizard extends AbstractTableWizard implements IWizard {
    private static final String MODIFY_AN_EXISTING_TABLE = "Modify existing Table";
    private final Table tableElement;
    private final RulesTable scenarioTable;
    private ModifyExistingTableMediator mediator;
    private final ScenarioSourceViewer sourceViewer;

    public ModifyExistingTableWizard(ScenariosModel scenariosModel, Table tableElement, RulesTable scenarioTable, ScenarioSourceViewer sourceViewer) {
        super(scenariosModel);
        this.tableElement = tableElement;
        this.scenarioTable = scenarioTable;
        this.sourceViewer = sourceViewer;
        this.mediator = new ModifyExistingTableMediator(scenariosModel, tableElement);
        setWindowTitle(MODIFY_AN_EXISTING_TABLE);
    }

    public void addPages() {
        addPage(new ModifyExistingTablePage(scenariosModel, MODIFY_AN_EXISTING_TABLE, tableElement, mediator));
    }

    protected IWorkspaceRunnable createWorkspaceRunnableForPerformFinish() {
        return new IWorkspaceRunnable() {
            public void run(IProgressMonitor monitor) throws CoreException, OperationCanceledException {
                try {
                    final List<Column> columns = mediator.getFullSetOfColumns();
                    // The document update is applied to a copy, while tableElement is still used
                    // below for its original start line.
                    final Table copyOfTable = tableElement.makeCopy();
                    updateTable(copyOfTable, columns);
                    // Tables are matched by actualStartLineNumber rather than by identity. The
                    // loop stops at the first match, and if none matches, neither the RulesTable
                    // nor the fixture is changed.
                    final List<Table> tables = sourceViewer.getScenario().collect(Table.class);
                    for (Table table : tables) {
                        if (tableElement.actualStartLineNumber() == table.actualStartLineNumber()) {
                            scenarioTable.initialize(table);
                            new FixtureGenerator(scenariosModel).modifyTable(copyOfTable, document, columnsAsString(mediator.getNewlyAddedColumns()));
                            break;
                        }
                    }
                } finally {
                    if (monitor != null)
                        monitor.done();
                }
            }

            private void updateTable(final Table table, final List<Column> columns) {
                // The scenario update runs inside performWithoutNotifyingStyledText, so the styled
                // text receives no notification while the document changes.
                sourceViewer.getDocumentAdapter().performWithoutNotifyingStyledText(new Runnable() {
                    public void run() {
                        scenariosModel.updateTableInScenario(table, document, columns);
                    }
                });
            }
        };
    }

    protected boolean beforePerformFinish() {
        return mediator.aboutToPerformFinish(getShell());
    }
}

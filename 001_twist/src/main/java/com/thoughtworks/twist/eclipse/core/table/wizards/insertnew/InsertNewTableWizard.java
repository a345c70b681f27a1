/*
 * Wizard that collects a new table definition and writes it into the scenario document at a given
 * line. It builds one NewTableMediator and one CreateNewTablePage. On finish it lets the mediator
 * insert the table and generate its fixture directly against the document.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.insertnew;

import com.thoughtworks.twist.core.NewLine;
import com.thoughtworks.twist.eclipse.core.ScenariosModel;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.AbstractTableWizard;

import org.eclipse.core.resources.IWorkspaceRunnable;

public class InsertNewTableWizard extends AbstractTableWizard {
    private NewTableMediator newTableMediator;
    
    private final int line;
    private final int lengthToReplace;
    
    public InsertNewTableWizard(ScenariosModel scenariosModel, int line, int lengthToReplace) {
        super(scenariosModel);
        this.line = line;
        this.lengthToReplace = lengthToReplace;
        setWindowTitle("Create a new Business Rules Table");
    }
    public void addPages() {
        // Uses the document supplied through initialize, so the generated table uses the same line
        // delimiter as the surrounding text.
        NewLine newline = NewLine.lineDelimiter(document.get());
        this.newTableMediator = new NewTableMediator(line, newline, scenariosModel,lengthToReplace);
        addPage(new CreateNewTablePage(newTableMediator));
    }
    public boolean performFinish() {
        // Any failure is logged with the target line and false is returned, which keeps the wizard
        // dialog open.
        try {
            newTableMediator.createNewTable(document);
            return true;
        } catch (Exception e) {
            TwistCorePlugin.logError("Unable to create a new table at line no: " + line, e);
            return false;
        }
    }
    protected IWorkspaceRunnable createWorkspaceRunnableForPerformFinish() {
        // Finishing is done synchronously in performFinish, so this path is not supported.
        throw new UnsupportedOperationException("Unsupported. See #performFinish");
    }
}

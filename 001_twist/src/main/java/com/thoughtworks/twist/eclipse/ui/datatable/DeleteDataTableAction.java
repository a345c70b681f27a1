/*
 * Menu action that asks the user to confirm on the UI thread and, if they agree, deletes the
 * scenario's data table through DataTableOperation.
 */
package com.thoughtworks.twist.eclipse.ui.datatable;

import com.thoughtworks.twist.eclipse.core.editor.DataTableEditor;
import com.thoughtworks.twist.eclipse.ui.editor.ScenarioEditor;
import com.thoughtworks.twist.eclipse.ui.editor.datatable.ConfirmDeleteDataTableDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;

public class DeleteDataTableAction extends Action {
    private final ScenarioEditor scenarioEditor;
    private boolean proceed;

    public DeleteDataTableAction(DataTableEditor editor) {
        // The editor passed in must be a ScenarioEditor, or the constructor throws
        // ClassCastException.
        this.scenarioEditor = (ScenarioEditor) editor;
    }

    public String getText() {
        return "Delete Data Table";
    }

    public void run() {
        proceed = getUserConformance();
        if(proceed)
            deleteDataTable();
        // The editor is saved and refreshed whether or not the user confirmed.
        scenarioEditor.saveAndRefresh();
    }

    public void deleteDataTable() {
        DataTableOperation dataTableOperation = new DataTableOperation(scenarioEditor);
        dataTableOperation.deleteDataTable();
    }

    private boolean getUserConformance() {
        // syncExec waits until the dialog's answer is stored. The answer goes into the proceed
        // field because the anonymous Runnable cannot assign a local variable.
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                proceed = new ConfirmDeleteDataTableDialog(scenarioEditor.getWidget().getShell()).getUserConformance();
            }
        });
        return proceed;
    }
}

/*
 * Turns each kind of manual step into a ManualExecutionModel and opens the matching dialog on it.
 * Each method builds the model and passes the driver state through, so the dialog can record the
 * tester's choice. It then calls open, which blocks until the dialog closes.
 */
package com.thoughtworks.twist.eclipse.ui.execution;

import com.thoughtworks.twist.core.elements.TableHeader;
import com.thoughtworks.twist.core.elements.TableRow;
import com.thoughtworks.twist.core.execution.ExecutionState;
import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.core.line.ExecutableLine;
import com.thoughtworks.twist.core.line.ExecutableLineWithElement;

import java.util.List;

public class ManualExecutionDialogFactory implements DialogFactory {
    
    /**
     * The row's line number, the row and the next line form the model; the header goes to the
     * dialog for drawing the row.
     */
    public void openTableDialog(ManualExecutionDriverState state, String scenarioName, int rowLineNumber, TableHeader header, TableRow tableRow,
            ExecutableLineWithElement nextExecutableLine, ExecutionState context, int rowIndex) {
        ManualExecutionModel model = new ManualExecutionModel(rowLineNumber,tableRow,nextExecutableLine,scenarioName);
        TableManualExecutionDialog dialog = new TableManualExecutionDialog(header, scenarioName, model,state);
        dialog.open();
    }


    public void openWorkflowDialog(ManualExecutionDriverState state, String scenario, int lineNo, ExecutableLine line, 
            ExecutableLineWithElement nextLine) {
        ManualExecutionModel model = new ManualExecutionModel(lineNo,line, nextLine,scenario);
        ManualExecutionDialog dialog = new WorkflowManualExecutionDialog(scenario, model,state);
        dialog.open();
    }

    /**
     * Preconditions use the forPreconditions model, which takes no single current line; the list
     * itself is handed to the dialog.
     */
    public void openPreconditionsDialog(ManualExecutionDriverState state, String currentScenarioName, List<Precondition> preconditions, ExecutableLineWithElement nextExecutableLine, int lineNo) {
        ManualExecutionModel model = ManualExecutionModel.forPreconditions(lineNo, nextExecutableLine,currentScenarioName);
        ManualExecutionDialog dialog = new PreconditionManualExecutionDialog(currentScenarioName, preconditions, model, state);
        dialog.open();
    }
}

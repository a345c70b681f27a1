/*
 * Declares the dialogs opened during manual execution: one for a workflow step, one for a single
 * row of a table step, and one for a step's preconditions. Each method receives the shared
 * ManualExecutionDriverState, a dialog title and the current execution line. The table method also
 * receives the header, the row, the ExecutionState and the index of the row being executed.
 */
package com.thoughtworks.twist.eclipse.ui.execution;

import com.thoughtworks.twist.core.elements.TableHeader;
import com.thoughtworks.twist.core.elements.TableRow;
import com.thoughtworks.twist.core.execution.ExecutionState;
import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.core.line.ExecutableLine;
import com.thoughtworks.twist.core.line.ExecutableLineWithElement;

import java.util.List;

public interface DialogFactory {
    void openWorkflowDialog(ManualExecutionDriverState driverState, String dialogTitle, int currentExecutionLine,
	    ExecutableLine collectionStep, ExecutableLineWithElement step);

    void openTableDialog(ManualExecutionDriverState driverState, String dialogTitle, int currentExecutionLine,
	    TableHeader headers, TableRow row, ExecutableLineWithElement step, ExecutionState state, int currentExecutionRow);

    void openPreconditionsDialog(ManualExecutionDriverState driverState, String dialogTitle,
            List<Precondition> preconditions, ExecutableLineWithElement execuableLines, int currentExecutionLine);
}

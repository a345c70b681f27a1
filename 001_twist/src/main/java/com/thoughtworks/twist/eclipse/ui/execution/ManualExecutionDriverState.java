/*
 * Callbacks linking the driver to its dialogs. The driver calls the wait methods to collect a
 * result for a workflow step, a set of preconditions or a table row. A dialog calls
 * setExecutionState, skipToEnd and stop to record the tester's choice, and shouldAbort reports
 * whether a stop has happened.
 */
package com.thoughtworks.twist.eclipse.ui.execution;

import com.thoughtworks.twist.core.elements.TableHeader;
import com.thoughtworks.twist.core.elements.TableRow;
import com.thoughtworks.twist.core.execution.ExecutionState;
import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.core.line.ExecutableLine;
import com.thoughtworks.twist.core.line.ExecutableLineWithElement;
import com.thoughtworks.twist.eclipse.ui.views.execution.ExecutionStatus;

import java.util.List;

public interface ManualExecutionDriverState {
    void waitForWorkflowStepManualExecution(int lineNo, ExecutableLine line,
            ExecutableLineWithElement nextLine);

    void waitForPreconditionsManualExecution(int actualStartLineNumber,
            List<Precondition> preconditions, ExecutableLineWithElement nextExecutableLine);

    void waitForTableRowManualExecution(int rowLineNumber, TableHeader header,
            TableRow tableRow, ExecutableLineWithElement nextRow, ExecutionState context, int rowIndex);

    boolean shouldAbort();

    void stop(String comment, int lineNo);

    void skipToEnd(String comment);

    void setExecutionState(ExecutionStatus status, String comment);
}

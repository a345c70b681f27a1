/*
 * Runs a scenario step by step by asking a tester, through dialogs, for each step's result and
 * reporting it to a TestListener. The driver holds one mutable currentState. Each execute call
 * first lets that state wait for input, which in the step-by-step state opens a blocking dialog,
 * and then re-reads currentState to report status and comment. Dialogs can replace currentState
 * while open, so the report comes from whatever state the tester's choice produced.
 */
package com.thoughtworks.twist.eclipse.ui.execution;

import com.thoughtworks.twist.core.elements.TableHeader;
import com.thoughtworks.twist.core.elements.TableRow;
import com.thoughtworks.twist.core.exception.ExecutionDriver;
import com.thoughtworks.twist.core.execution.ExecutionState;
import com.thoughtworks.twist.core.execution.TestListener;
import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.core.line.ExecutableLine;
import com.thoughtworks.twist.core.line.ExecutableLineWithElement;
import com.thoughtworks.twist.eclipse.ui.views.execution.ExecutionStatus;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ManualExecutionDriver implements ExecutionDriver {
    private TestListener testListener;
    private String currentScenarioName;
    private final DialogFactory factory;
    /**
     * Replaced by startScenario and by dialog callbacks; stop and skipToEnd assign a new object
     * here rather than changing the current one.
     */
    private AbstractDriverState currentState = new ExecuteScenarioStepByStep(ExecutionStatus.INIT);

    public ManualExecutionDriver(TestListener listener, DialogFactory factory) {
        this.testListener = listener;
        this.factory = factory;
    }

    public void executeWorkflowStep(int lineNo, ExecutableLine line, ExecutableLineWithElement nextLine) {
        currentState.waitForWorkflowStepManualExecution(lineNo, line, nextLine);
        currentState.updateExecutionStatus(testListener, currentScenarioName, lineNo, line.markupText());
    }

    /**
     * Same wait-then-report pattern as workflow steps, using the table form of the status handler
     * with header, row, context and row index.
     */
    public void executeTableRow(int rowLineNumber, TableHeader header, TableRow tableRow, ExecutableLineWithElement nextRow, ExecutionState context, int rowIndex) {
        currentState.waitForTableRowManualExecution(rowLineNumber, header, tableRow, nextRow, context, rowIndex);
        currentState.handleTableExecutionStatus(testListener, header, tableRow, currentScenarioName, context, rowIndex, rowLineNumber);
    }

    /**
     * The list's toString is what gets reported as the markup text for these preconditions.
     */
    public void executePreconditions(int actualStartLineNumber, List<Precondition> preconditions, ExecutableLineWithElement nextExecutableLine) {
        currentState.waitForPreconditionsManualExecution(actualStartLineNumber, preconditions, nextExecutableLine);
        currentState.updateExecutionStatus(testListener, currentScenarioName, actualStartLineNumber, preconditions.toString());
    }

    public boolean shouldAbortExecution() {
        return currentState.shouldAbort();
    }

    /**
     * Stopping one scenario and aborting the run share one answer: true only while a StopExecution
     * state is in place.
     */
    public boolean shouldStopScenario() {
        return shouldAbortExecution();
    }

    public void startScenario(String name) {
        currentScenarioName = name;
        // Every scenario starts afresh in step-by-step mode with INIT status, dropping any skip or
        // stop state from the previous one.
        currentState = new ExecuteScenarioStepByStep(ExecutionStatus.INIT);
    }

    public void endScenario(String name) {
    }

    /**
     * Base behaviour for all states: no abort, no waiting, a status starting at INIT, and a
     * comment reported only when non-empty. stop always replaces the driver's state with
     * StopExecution, whichever state it is called on.
     */
    abstract class AbstractDriverState implements ManualExecutionDriverState {
        ExecutionStatus executionStatus = ExecutionStatus.INIT;
        private String comment;

        public AbstractDriverState(ExecutionStatus status) {
            executionStatus = status;
        }

        public boolean shouldAbort() {
            return false;
        }

        public void stop(String comment, int lineNo) {
            currentState = new StopExecution(comment, lineNo);
        }

        public void skipToEnd(String comment) {
        }

        /**
         * Stores the tester's choice on this state object; it is reported when the driver calls
         * updateExecutionStatus after the dialog closes.
         */
        public void setExecutionState(ExecutionStatus status, String comment) {
            executionStatus = status;
            this.comment = comment;
        }

        public void waitForPreconditionsManualExecution(int actualStartLineNumber, List<Precondition> preconditions, ExecutableLineWithElement nextExecutableLine) {
        }

        public void waitForWorkflowStepManualExecution(int lineNo, ExecutableLine line, ExecutableLineWithElement nextLine) {
        }

        public void waitForTableRowManualExecution(int rowLineNumber, TableHeader header, TableRow tableRow, ExecutableLineWithElement nextRow, ExecutionState context, int rowIndex) {
        }

        /**
         * StringUtils.isEmpty treats null and "" alike, so a state with no comment, or a window
         * closed by hand, sends nothing to the listener.
         */
        protected void handleComment(TestListener commentListener, int lineNo, String currentScenarioName) {
            if (!StringUtils.isEmpty(comment())) {
                commentListener.handleComment(comment());
            }
        }   
        
        /**
         * Status first, then comment, for every report; final, so subclasses change only the
         * comment step.
         */
        public final void updateExecutionStatus(TestListener testListener, String currentScenarioName, int lineNo, String markupText) {
            executionStatus.handleStatus(testListener, currentScenarioName, lineNo, markupText);
            handleComment(testListener, lineNo, currentScenarioName);
        }

        protected final void handleTableExecutionStatus(TestListener testListener,
                TableHeader header, TableRow tableRow,
                String currentScenarioName, ExecutionState context,
                int rowIndex, int rowLineNumber) {
              executionStatus.handleTableStatus(testListener, header, tableRow,
                      currentScenarioName, context, rowIndex, rowLineNumber);
              handleComment(testListener, rowLineNumber, currentScenarioName);
        }
        
        protected String comment() {
            return comment;
        }

        protected void saveComment(String text) {
            this.comment = text;
        }   
    }

    /**
     * The only state that opens dialogs; it passes itself as the callback, so the dialog's choices
     * land on this object.
     */
    class ExecuteScenarioStepByStep extends AbstractDriverState {
        public ExecuteScenarioStepByStep(ExecutionStatus status) {
            super(status);
        }

        public void waitForWorkflowStepManualExecution(int lineNo, ExecutableLine line, ExecutableLineWithElement nextLine) {
            factory.openWorkflowDialog(this, currentScenarioName, lineNo, line, nextLine);
        }

        public void waitForTableRowManualExecution(int rowLineNumber, TableHeader header, TableRow tableRow, ExecutableLineWithElement nextRow, ExecutionState context, int rowIndex) {
            factory.openTableDialog(this, currentScenarioName, rowLineNumber, header, tableRow, nextRow, context, rowIndex);
        }

        public void waitForPreconditionsManualExecution(int actualStartLineNumber, List<Precondition> preconditions, ExecutableLineWithElement nextExecutableLine) {
            factory.openPreconditionsDialog(this, currentScenarioName, preconditions, nextExecutableLine, actualStartLineNumber);
        }

        /**
         * Copies the status just set by setExecutionState, so the dialog must set it first.
         */
        public void skipToEnd(String comment) {
            currentState = new ExecuteTillEndOfScenario(executionStatus, comment);
        }
    }

    /**
     * Reports the copied status for every later line without opening dialogs; its comment goes out
     * once.
     */
    class ExecuteTillEndOfScenario extends AbstractDriverState {
        public ExecuteTillEndOfScenario(ExecutionStatus executionStatus, String comment) {
            super(executionStatus);
            saveComment(comment);
        }
        
        /**
         * After the first comment report it hands over to a state that never sends comments, so
         * the scenario-wide comment appears only on the line where it was given.
         */
        protected void handleComment(TestListener commentListener, int lineNo, String currentScenarioName) {
            super.handleComment(commentListener, lineNo, currentScenarioName);
            currentState = new ExecuteTillEndOfScenarioWithoutComments(executionStatus);
        }
        
    }
    
    /**
     * Keeps reporting the same status until startScenario replaces it.
     */
    class ExecuteTillEndOfScenarioWithoutComments extends AbstractDriverState {
        public ExecuteTillEndOfScenarioWithoutComments(ExecutionStatus status) {
            super(status);
        }
        
        protected void handleComment(TestListener commentListener, int lineNo, String currentScenarioName) {
            //never handle comments
        }
        
    }
    
    /**
     * Reports ABORT with the stop comment and from then on makes shouldAbort true.
     */
    class StopExecution extends AbstractDriverState {
        
        public StopExecution(String comment, int lineNo) {
            super(ExecutionStatus.ABORT);
            saveComment(comment);
        }

        public boolean shouldAbort() {
            return true;
        }
    }
}

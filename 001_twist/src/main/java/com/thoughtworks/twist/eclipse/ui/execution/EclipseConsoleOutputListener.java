/*
 * Sends execution and recording events as text lines to one named console. Errors become error
 * lines with a details warning, failures become warnings, and some milestones become info lines.
 * Callbacks such as pass, line start and end, and scenario start and end do nothing. The console
 * is cleared when an execution or a recording starts. It is brought to the front only after an
 * execution error or a recording error. A single instance, created lazily, is shared by all
 * callers.
 */
package com.thoughtworks.twist.eclipse.ui.execution;

import com.thoughtworks.twist.core.CollectionExecutionInfo;
import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.execution.ErrorInfo;
import com.thoughtworks.twist.core.execution.ExecutedStage;
import com.thoughtworks.twist.core.execution.ExecutionResult;
import com.thoughtworks.twist.core.execution.MethodInstance;
import com.thoughtworks.twist.core.execution.TestListener;
import com.thoughtworks.twist.core.line.LineContent;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.eclipse.migration.utils.ConsoleDisplayMgr;
import com.thoughtworks.twist.messaging.event.ScenarioExecutionInfo;
import com.thoughtworks.twist.recorder.RecordingListener;
import com.thoughtworks.twist.recorder.core.RecordedItem;
import com.thoughtworks.twist.recorder.core.RecordedItemCollection;
import com.thoughtworks.twist.recorder.core.ScriptLineModificationStrategy;

public class EclipseConsoleOutputListener implements TestListener, RecordingListener {

    private static final String TWIST_CONSOLE = "Twist Console";
    private static final long serialVersionUID = 1L;
    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static EclipseConsoleOutputListener instance = null;
    private ConsoleDisplayMgr consoleOutput;

    private EclipseConsoleOutputListener() {
        // All output goes to the console registered under TWIST_CONSOLE, and bringToFront uses the
        // same name.
        consoleOutput = ConsoleDisplayMgr.getInstance(TWIST_CONSOLE);
    }

    public static EclipseConsoleOutputListener getInstance() {
        if (instance == null) {
            instance = new EclipseConsoleOutputListener();
        }
        return instance;
    }

    public void error(String name, ErrorInfo errorInfo) {
        consoleOutput.error(defaultMessage(name, errorInfo));
    }

    private String defaultMessage(String name, ErrorInfo errorInfo) {
        // For example, name "Login" gives "Login, Reason: " followed by the exception message, a
        // newline and the stack trace.
        return name + ", " + asString(errorInfo);
    }

    /**
     * The command, row and column indices are ignored, so the message does not say which cell
     * failed.
     */
    public void errorCell(int commandIndex, int rowIndex, int columnIndex, ErrorInfo errorInfo) {
        consoleOutput.error("Error in Rules table: " + asString(errorInfo));
    }

    public void errorInExecution(String scenarioName, ErrorInfo errorInfo) {
        // The scenario name is written as the error line and the details as a following warning.
        // The console is then brought to the front.
        consoleOutput.error(scenarioName);
        consoleOutput.warning(asString(errorInfo));
        bringToFront();
    }

    public void executionEnd(long timeInMiliSeconds) {
        // The same text is used for executions and recordings, and the elapsed time is not shown.
        consoleOutput.info("Execution/Recording completed...");
    }

    public void executionStart(CollectionExecutionInfo collectionExecutionInfo) {
        // Output from an earlier run is cleared first, then the count is shown, for example
        // "Executing 3 scenarios".
        clear();
        consoleOutput.info("Executing " + collectionExecutionInfo.getNumberOfScenariosInCollection() + " scenarios");
    }

    public void fail(String name, ErrorInfo errorInfo) {
        // Uses the same format as error, written at warning level instead. verificationFailed
        // below does the same.
        consoleOutput.warning(defaultMessage(name, errorInfo));
    }

    public void verificationFailed(String name, ErrorInfo errorInfo) {
        consoleOutput.warning(defaultMessage(name, errorInfo));
    }

    public void pass(String name) {
    }

    public void failCell(int commandIndex, int rowIndex, int columnIndex, ErrorInfo errorInfo) {
        // Like errorCell, this omits the cell indices.
        consoleOutput.warning("Failure in Rules table: " + asString(errorInfo));
    }

    public void lineEnd(int scenarioIndex, LineContent lineContent) {
    }

    public void lineStart(int scenarioIndex, LineContent lineContent) {
    }

    public void passCell(int commandIndex, int rowNo, int columnNo) {
    }

    public void scenarioEnd(String title, long timeInMilliSeconds) {
    }

    public void scenarioStart(ScenarioExecutionInfo scenarioExecutionInfo, long millies) {
    }

    public void record(RecordedItem recordedItem) {
    }

    public void record(RecordedItemCollection recordedItems) {
    }

    public void recordingCompleted() {
    }

    public void recordingStarted(ScriptLineModificationStrategy modificationStrategy, ListItem parentTable,
            int insertLineNumber) {
        // Only clears the console. The modification strategy, parent table and insert line are not
        // used.
        consoleOutput.clear();
    }

    public void errorInRecording(ErrorInfo errorInfo) {
        // The headline uses message(), while the warning from asString uses exceptionMessage() and
        // the stack trace.
        consoleOutput.error("Unable to record: " + errorInfo.message());
        consoleOutput.warning(asString(errorInfo));
        bringToFront();
    }

    private void bringToFront() {
        consoleOutput.bringToFront(TWIST_CONSOLE);
    }

    private String asString(ErrorInfo e) {
        // Shared detail format: "Reason: " and the exception message, then the stack trace on the
        // next line.
        return "Reason: " + e.exceptionMessage() + "\n" + e.getStackTrace();
    }

    public void abortScenario() {
    }

    /**
     * Also called by executionStart, so each execution begins with an empty console.
     */
    public void clear() {
        consoleOutput.clear();
    }

    public void methodNotFound(MethodInstance methodInstance, ErrorInfo errorInfo) {
    }

    public void handleComment(String comment) {
        // Echoes the comment at info level, prefixed with "Entered comment: ".
        consoleOutput.info("Entered comment: " + comment);
    }

	public void preconditionFixtureNotImplemented(Fixture fixture) {
	}

	public void preconditionExecuted(ExecutionResult result, ExecutedStage executedStage, int index) {
		
	}

	/**
	 * Writes an info line only. Unlike recordingStarted, it does not clear the console.
	 */
	public void abortRecording() {
        consoleOutput.info("End of Recording");
	}
}

/*
 * Receives execution and recording events for one scenario editor and turns them into inline
 * results through the viewer's ScenarioPaintListener. lineStart records the executing line in an
 * ExecutionProgressMonitor. The pass, fail, error and verification callbacks that follow paint
 * against that line until lineEnd checks it and applies styles. Pass painting goes through a
 * swappable State, so an aborted scenario or recording stops marking passes until executionEnd
 * restores the default. Execution and recording events also switch the shared
 * EditorExecutionBroadcaster mode, which decides whether later text edits clear the report.
 */
package com.thoughtworks.twist.eclipse.core.editor.inlinereport;

import com.thoughtworks.twist.core.CollectionExecutionInfo;
import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.execution.ErrorInfo;
import com.thoughtworks.twist.core.execution.ExecutedStage;
import com.thoughtworks.twist.core.execution.ExecutionResult;
import com.thoughtworks.twist.core.execution.MethodInstance;
import com.thoughtworks.twist.core.execution.TestListener;
import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.core.line.LineContent;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.eclipse.core.AbstractImageRegistry;
import com.thoughtworks.twist.eclipse.core.Disposable;
import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.core.editor.ScenarioSourceViewer;
import com.thoughtworks.twist.messaging.event.ScenarioExecutionInfo;
import com.thoughtworks.twist.recorder.RecordingListener;
import com.thoughtworks.twist.recorder.core.RecordedItem;
import com.thoughtworks.twist.recorder.core.RecordedItemCollection;
import com.thoughtworks.twist.recorder.core.ScriptLineModificationStrategy;

public class InlineReportTestListener implements TestListener, Disposable, RecordingListener {
	private ScenarioSourceViewer viewer;

	private ScenarioPaintListener paintListener;	
	
	private ExecutionProgressMonitor executionState;
	
	/**
	 * Replaced by AbortedState on abort and by a new DefaultState at executionEnd.
	 */
	private State currentState = new DefaultState();

	/**
	 * Per-scenario cursor holding the line set by the last lineStart (-1 before any) and whether a
	 * verification failure was reported for the current step.
	 */
	private static class ExecutionProgressMonitor {
		int currentLineNumber = -1;		
		boolean verificationFailed = false;
		
		void setCurrentLine(int currentLine) {
			currentLineNumber = currentLine;			
		}
		
		public void assertStartAndEndInSynch(int endLine) {
			// Throws IllegalStateException when lineEnd reports a different line than the
			// preceding lineStart, e.g. start 4 and end 5.
			if(currentLineNumber != endLine) {
				throw new IllegalStateException("line start number and end number are not in synch, start = " + currentLineNumber+" end="+ endLine);
			}			
		}

		public void markAsVerificationFailed() {
			verificationFailed = true;			
		}

		public boolean isVerificationFailed() {
			return verificationFailed;
		}

		public void resetVerificationState() {
			verificationFailed = false;			
		}		
	}
	
	/**
	 * The Listener delegates the painting of passed lines and cells to the current implementation.
	 *
	 */
	private interface State {
		void pass(String text);

		void passCell(int tableIndex, int rowIndex, int coumnIndex);
	}
	
	/**
	 * Paints passed lines and cells while the scenario is not aborted.
	 *
	 */
	private class DefaultState implements State {

		public void pass(String text) {		
			paintListener.pass(executionState.currentLineNumber, text);
		}

		public void passCell(int tableIndex, int rowIndex, int coumnIndex) {
			paintListener.passCell(tableIndex, rowIndex, coumnIndex);			
		}
		
	}
	
	/**
	 * When a scenario is aborted the Listener stops painting passes.
	 *
	 */
	private class AbortedState implements State {

		public void pass(String text) {
			
		}

		public void passCell(int tableIndex, int rowIndex, int coumnIndex) {			
		}
	}
	
	public InlineReportTestListener(Editor scenarioEditor, AbstractImageRegistry imageRegistry) {
		this.viewer = scenarioEditor.getTextViewer();
		paintListener = this.viewer.getScenarioPaintListener();
		executionState = new ExecutionProgressMonitor();
		scenarioEditor.addDisposable(this);
	}

	public void dispose() {
	}

	/**
	 * The current line is still -1 when no lineStart came first; markStatusOnLine ignores negative
	 * lines, so such a result is not drawn.
	 */
	public void error(String text, ErrorInfo info) {
		paintListener.error(executionState.currentLineNumber, text, info);
	}

	public void verificationFailed(String text, ErrorInfo info) {
		// Set before painting so the pass that ends this step is suppressed.
		executionState.markAsVerificationFailed();
		paintListener.verificationFailed(executionState.currentLineNumber, text, info);
	}

	public void executionEnd(long currentTimeMilliseconds) {
		// An execution that ends while still recording leaves the broadcaster in EXECUTING, so the
		// next edit clears the report.
		if(viewer.getExecutionBroadcaster().getCurrentCode().equals(EditorExecutionBroadcaster.EditorMode.RECORDING)) {
			viewer.getExecutionBroadcaster().changeToExecuteMode();
		}
		// Restores pass painting for the next run after an abort.
		currentState = new DefaultState();
	}

	public void executionStart(CollectionExecutionInfo scenariosInfo) {
		viewer.getExecutionBroadcaster().notifyExecutionStarted();
	}

	public void fail(String text, ErrorInfo info) {
		paintListener.fail(executionState.currentLineNumber, text, info);
	}

	public void lineEnd(int line, LineContent lineContents) {
		executionState.assertStartAndEndInSynch(line);
		// Only markup text beginning with '#' or '$' gets its stored styles applied; any other
		// line has its stored status removed instead.
		if(shouldPaintElementAt(lineContents.markupText(), line)) {
			paintListener.applyStyles(executionState.currentLineNumber, lineContents.markupText());
		}
		else {
			paintListener.donotPaint(line);
		}
	}

	public void lineStart(int line, LineContent lineContent) {
		executionState.setCurrentLine(line);
	}

	public void scenarioEnd(String testName, long currentTimeInMilliSeconds) {
		paintListener.tableDrivenScenarioExecutionEnd();	
	}

	public void scenarioStart(ScenarioExecutionInfo scenarioToBeExecuted, long currentTimeInMilliSeconds) {
		// For a table-driven run, the paint listener records the row and clears its line statuses
		// before the presentation is redrawn.
		if(scenarioToBeExecuted.isTableDrivenScenario()) {
			paintListener.tableDrivenScenarioExecutionStarted(scenarioToBeExecuted.rowIndex());	
			viewer.refreshPresentation();
		}
		// A fresh monitor per scenario resets the current line to -1 and clears any leftover
		// verification flag.
		executionState = new ExecutionProgressMonitor();
	}
	

	private boolean shouldPaintElementAt(String text, int actualLine) {
		if(!text.startsWith("#") && !text.startsWith("$")) {
			return false;
		}
		return true;
		
	}

	public void failCell(int tableIndex, int rowIndex, int columnIndex, ErrorInfo info) {
		paintListener.failCell(tableIndex, rowIndex, columnIndex, info);
	}

	public void passCell(int tableIndex, int rowIndex, int columnIndex) {
		// Cell passes are dropped while a verification failure is flagged for the step; the flag
		// is reset only by pass.
		if(!executionState.isVerificationFailed()) {
			currentState.passCell(tableIndex, rowIndex, columnIndex);
		}
	}

	public void errorCell(int tableIndex, int rowIndex, int columnIndex, ErrorInfo info) {
		paintListener.errorCell(tableIndex, rowIndex, columnIndex);
	}

	public void errorInExecution(String message, ErrorInfo errorInfo) {
	}

	public void pass(String text) {
		if(!executionState.isVerificationFailed()) {
			currentState.pass(text);
		}
		// The reset runs whether or not the pass was painted, so a verification failure suppresses
		// only one pass.
		executionState.resetVerificationState();
	}

	public void abortScenario() {
		currentState = new AbortedState();		
	}

	public void methodNotFound(MethodInstance method, ErrorInfo error) {		
	}

	public void handleComment(String comment) {
	}

	public void preconditionFixtureNotImplemented(Fixture fixture) {
	}

	public void updateScenarioWithTableDrivenExecutionResults(int selectedRow) {	
		paintListener.setResultForCurrentRow(selectedRow);
	}

	public void preconditionExecuted(ExecutionResult result, ExecutedStage method, int preconditionPosition) {
		// The position indexes the scenario's precondition list, and the element found there is
		// cast to Precondition.
		paintListener.paintPrecondition(result, method, (Precondition) viewer.getScenario().preconditions().get(preconditionPosition));		
	}

	public void recordingStarted(ScriptLineModificationStrategy scriptLineModificationStrategy, ListItem listItem, int currentLineNumber) {
		// In RECORDING mode, text edits no longer clear the inline report.
		viewer.getExecutionBroadcaster().changeToRecordMode();		
	}

	public void recordingCompleted() {	
		viewer.getExecutionBroadcaster().changeToExecuteMode();
	}

	public void record(RecordedItem toRecord) {	
	}

	public void record(RecordedItemCollection toRecord) {		
	}

	public void errorInRecording(ErrorInfo errorInfo) {			
	}

	public void abortRecording() {
		// Aborting a recording stops pass painting the same way an aborted scenario does, until
		// executionEnd.
		abortScenario();
	}

	
}

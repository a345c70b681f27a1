package com.thoughtworks.twist.core;

import com.thoughtworks.twist.core.execution.ErrorInfo;
import com.thoughtworks.twist.core.execution.ExecutedStage;
import com.thoughtworks.twist.core.execution.ExecutionResult;
import com.thoughtworks.twist.core.execution.MethodInstance;
import com.thoughtworks.twist.core.execution.TestListener;
import com.thoughtworks.twist.core.line.LineContent;
import com.thoughtworks.twist.messaging.event.ScenarioExecutionInfo;

/**
 * Passes events on to a listener, first giving each problem without a line number the line that
 * started last, so that the problem can be shown at its line of the scenario.
 */
public class LineNumberAwareTestListener implements TestListener {
	private final TestListener listener;
	/**
	 * -1 until a line starts in the current scenario; until then problems keep whatever line they
	 * have.
	 */
	private int currentLine = -1;

	public LineNumberAwareTestListener(TestListener listener) {
		this.listener = listener;
	}

	private ErrorInfo withLine(ErrorInfo info) {
		// A line already set is kept, so a line found by the executor is not overwritten.
		if (!info.isLineNumberSet() && currentLine >= 0) {
			// Changes the info in place; the caller and the listener see the same object.
			info.setLineNo(currentLine);
		}
		return info;
	}

	public void executionStart(CollectionExecutionInfo scenariosInfo) {
		listener.executionStart(scenariosInfo);
	}

	public void scenarioStart(ScenarioExecutionInfo scenario, long currentTimeInMilliSeconds) {
		// Reset so that a problem before the first line of a scenario does not get a line of the
		// previous one.
		currentLine = -1;
		listener.scenarioStart(scenario, currentTimeInMilliSeconds);
	}

	public void lineStart(int line, LineContent lineContent) {
		// Set before passing the event on, so problems reported while the line runs get it.
		currentLine = line;
		listener.lineStart(line, lineContent);
	}

	public void pass(String text) {
		listener.pass(text);
	}

	public void fail(String text, ErrorInfo info) {
		listener.fail(text, withLine(info));
	}

	public void verificationFailed(String text, ErrorInfo info) {
		listener.verificationFailed(text, withLine(info));
	}

	public void error(String text, ErrorInfo info) {
		listener.error(text, withLine(info));
	}

	public void lineEnd(int line, LineContent lineContent) {
		// The current line is not cleared here; a problem reported after the line ends still gets
		// it until the next line starts.
		listener.lineEnd(line, lineContent);
	}

	public void passCell(int tableIndex, int rowIndex, int columnIndex) {
		listener.passCell(tableIndex, rowIndex, columnIndex);
	}

	public void failCell(int tableIndex, int rowIndex, int columnIndex, ErrorInfo info) {
		listener.failCell(tableIndex, rowIndex, columnIndex, withLine(info));
	}

	public void errorCell(int tableIndex, int rowIndex, int columnIndex, ErrorInfo info) {
		listener.errorCell(tableIndex, rowIndex, columnIndex, withLine(info));
	}

	public void methodNotFound(MethodInstance method, ErrorInfo info) {
		listener.methodNotFound(method, withLine(info));
	}

	public void handleComment(String comment) {
		listener.handleComment(comment);
	}

	public void preconditionFixtureNotImplemented(Fixture fixture) {
		listener.preconditionFixtureNotImplemented(fixture);
	}

	public void preconditionExecuted(ExecutionResult result, ExecutedStage stage, int preconditionPosition) {
		listener.preconditionExecuted(result, stage, preconditionPosition);
	}

	public void abortScenario() {
		listener.abortScenario();
	}

	public void errorInExecution(String message, ErrorInfo info) {
		listener.errorInExecution(message, withLine(info));
	}

	public void scenarioEnd(String scenarioPath, long currentTimeInMilliSeconds) {
		listener.scenarioEnd(scenarioPath, currentTimeInMilliSeconds);
	}

	public void executionEnd(long currentTimeInMilliSeconds) {
		listener.executionEnd(currentTimeInMilliSeconds);
	}
}

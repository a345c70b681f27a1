package com.thoughtworks.twist.messaging.service.editor;

import com.thoughtworks.twist.core.CollectionExecutionInfo;
import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.execution.ErrorInfo;
import com.thoughtworks.twist.core.execution.ExecutedStage;
import com.thoughtworks.twist.core.execution.ExecutionResult;
import com.thoughtworks.twist.core.execution.MethodInstance;
import com.thoughtworks.twist.core.execution.TestListener;
import com.thoughtworks.twist.core.line.LineContent;
import com.thoughtworks.twist.messaging.event.ScenarioExecutionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes each event on to every listener of a list, in list order.
 */
public class CompositeTestListener implements TestListener {
	private final List<TestListener> listeners;

	public CompositeTestListener(List<TestListener> listeners) {
		// Copied, so later changes to the caller's list don't change who hears events; the
		// listeners themselves are shared.
		this.listeners = new ArrayList<TestListener>(listeners);
	}

	/**
	 * No listener is shielded from another. One that throws keeps the event from the listeners
	 * after it, and the exception reaches the caller.
	 */
	public void executionStart(CollectionExecutionInfo scenariosInfo) {
		for (TestListener listener : listeners)
			listener.executionStart(scenariosInfo);
	}

	/**
	 * Each listener gets the same timestamp.
	 */
	public void scenarioStart(ScenarioExecutionInfo scenario, long currentTimeInMilliSeconds) {
		for (TestListener listener : listeners)
			listener.scenarioStart(scenario, currentTimeInMilliSeconds);
	}

	public void lineStart(int line, LineContent lineContent) {
		for (TestListener listener : listeners)
			listener.lineStart(line, lineContent);
	}

	public void pass(String text) {
		for (TestListener listener : listeners)
			listener.pass(text);
	}

	public void fail(String text, ErrorInfo info) {
		for (TestListener listener : listeners)
			listener.fail(text, info);
	}

	public void verificationFailed(String text, ErrorInfo info) {
		for (TestListener listener : listeners)
			listener.verificationFailed(text, info);
	}

	public void error(String text, ErrorInfo info) {
		for (TestListener listener : listeners)
			listener.error(text, info);
	}

	public void lineEnd(int line, LineContent lineContent) {
		for (TestListener listener : listeners)
			listener.lineEnd(line, lineContent);
	}

	public void passCell(int tableIndex, int rowIndex, int columnIndex) {
		for (TestListener listener : listeners)
			listener.passCell(tableIndex, rowIndex, columnIndex);
	}

	public void failCell(int tableIndex, int rowIndex, int columnIndex, ErrorInfo info) {
		for (TestListener listener : listeners)
			listener.failCell(tableIndex, rowIndex, columnIndex, info);
	}

	public void errorCell(int tableIndex, int rowIndex, int columnIndex, ErrorInfo info) {
		for (TestListener listener : listeners)
			listener.errorCell(tableIndex, rowIndex, columnIndex, info);
	}

	/**
	 * Passed as given; events from the editor service carry null here.
	 */
	public void methodNotFound(MethodInstance method, ErrorInfo info) {
		for (TestListener listener : listeners)
			listener.methodNotFound(method, info);
	}

	public void handleComment(String comment) {
		for (TestListener listener : listeners)
			listener.handleComment(comment);
	}

	public void preconditionFixtureNotImplemented(Fixture fixture) {
		for (TestListener listener : listeners)
			listener.preconditionFixtureNotImplemented(fixture);
	}

	/**
	 * The position is passed on unchanged.
	 */
	public void preconditionExecuted(ExecutionResult result, ExecutedStage stage, int preconditionPosition) {
		for (TestListener listener : listeners)
			listener.preconditionExecuted(result, stage, preconditionPosition);
	}

	public void abortScenario() {
		for (TestListener listener : listeners)
			listener.abortScenario();
	}

	public void errorInExecution(String message, ErrorInfo info) {
		for (TestListener listener : listeners)
			listener.errorInExecution(message, info);
	}

	public void scenarioEnd(String scenarioPath, long currentTimeInMilliSeconds) {
		for (TestListener listener : listeners)
			listener.scenarioEnd(scenarioPath, currentTimeInMilliSeconds);
	}

	/**
	 * After this no listener hears another event of the run.
	 */
	public void executionEnd(long currentTimeInMilliSeconds) {
		for (TestListener listener : listeners)
			listener.executionEnd(currentTimeInMilliSeconds);
	}
}

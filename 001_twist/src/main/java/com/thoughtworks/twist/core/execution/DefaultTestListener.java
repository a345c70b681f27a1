package com.thoughtworks.twist.core.execution;

import com.thoughtworks.twist.core.CollectionExecutionInfo;
import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.line.LineContent;
import com.thoughtworks.twist.messaging.event.ScenarioExecutionInfo;

import java.io.Serializable;

/**
 * A TestListener that ignores every event; listeners that care about a few events extend it and
 * override those.
 */
public class DefaultTestListener implements TestListener, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Every method is empty on purpose; a method added to TestListener needs an empty body here
	 * too.
	 */
	public void executionStart(CollectionExecutionInfo scenariosInfo) {
	}

	public void scenarioStart(ScenarioExecutionInfo scenario, long currentTimeInMilliSeconds) {
	}

	public void lineStart(int line, LineContent lineContent) {
	}

	public void pass(String text) {
	}

	public void fail(String text, ErrorInfo info) {
	}

	public void verificationFailed(String text, ErrorInfo info) {
	}

	public void error(String text, ErrorInfo info) {
	}

	public void lineEnd(int line, LineContent lineContent) {
	}

	public void passCell(int tableIndex, int rowIndex, int columnIndex) {
	}

	public void failCell(int tableIndex, int rowIndex, int columnIndex, ErrorInfo info) {
	}

	public void errorCell(int tableIndex, int rowIndex, int columnIndex, ErrorInfo info) {
	}

	public void methodNotFound(MethodInstance method, ErrorInfo info) {
	}

	public void handleComment(String comment) {
	}

	public void preconditionFixtureNotImplemented(Fixture fixture) {
	}

	public void preconditionExecuted(ExecutionResult result, ExecutedStage stage, int preconditionPosition) {
	}

	public void abortScenario() {
	}

	public void errorInExecution(String message, ErrorInfo info) {
	}

	public void scenarioEnd(String scenarioPath, long currentTimeInMilliSeconds) {
	}

	public void executionEnd(long currentTimeInMilliSeconds) {
	}
}

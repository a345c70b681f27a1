/*
 * Listens to test execution events and only reacts when a scenario starts: for a table-driven
 * scenario it makes the scenario editor show that scenario with the values of the row about to
 * run. All other callbacks of TestListener are implemented as empty methods, so results, failures
 * and cell outcomes are ignored here. Each instance is tied to one editor, given through
 * getInstance.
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
import com.thoughtworks.twist.eclipse.ui.editor.ScenarioEditor;
import com.thoughtworks.twist.messaging.event.ScenarioExecutionInfo;

public class TableDrivenScenarioExecutionListener implements TestListener {

	private ScenarioEditor scenarioEditor;
	
	/**
	 * The constructor is private, so getInstance is the only way to create one, and each call
	 * returns a new listener.
	 */
	private TableDrivenScenarioExecutionListener(ScenarioEditor scenarioEditor) {
		this.scenarioEditor = scenarioEditor;
	}

	public static TableDrivenScenarioExecutionListener getInstance(ScenarioEditor scenarioEditor) {
		return new TableDrivenScenarioExecutionListener(scenarioEditor);
	}
	
	/**
	 * Like the other empty callbacks below, this one deliberately does nothing. This listener
	 * follows only the start of each scenario.
	 */
	public void abortScenario() {

	}

	public void error(String method, ErrorInfo errorInfo) {

	}

	public void verificationFailed(String method, ErrorInfo errorInfo) {

	}

	public void errorCell(int tableLine, int rowLine, int column, ErrorInfo errorInfo) {

	}

	public void errorInExecution(String message, ErrorInfo errorInfo) {

	}

	public void executionEnd(long currentTimeInMilliSeconds) {

	}

	public void executionStart(CollectionExecutionInfo scenariosInfo) {
	}

	public void fail(String method, ErrorInfo errorInfo) {
	}

	public void failCell(int tableLine, int rowLine, int column, ErrorInfo errorInfo) {
	}

	public void handleComment(String comment) {

	}

	public void lineEnd(int lineNumber, LineContent lineContent) {
	}

	public void lineStart(int lineNumber, LineContent lineContent) {
	}

	public void methodNotFound(MethodInstance methodInstance, ErrorInfo errorInfo) {
	}

	public void pass(String method) {
	}

	public void passCell(int tableLine, int rowLine, int column) {
	}

	public void preconditionFixtureNotImplemented(Fixture fixture) {
	}

	public void scenarioEnd(String scenarioName, long currentTimeInMilliSeconds) {
	}

	/**
	 * The editor is refreshed as each scenario starts, so it shows the row that is running. For
	 * example, when the scenario for rowIndex 2 starts, the editor is refreshed with the
	 * parameters of row 2. Scenarios that are not table-driven leave the editor unchanged.
	 */
	public void scenarioStart(
			ScenarioExecutionInfo scenarioToBeExecuted, long currentTimeInMilliSeconds) {
		if (scenarioToBeExecuted.isTableDrivenScenario()) {
			scenarioEditor.refreshScenarioWithParamsFromSpecificRow(scenarioToBeExecuted.rowIndex());
		}
	}

	public void preconditionExecuted(ExecutionResult executionResult,
			ExecutedStage executedStage, int preconditionNumber) {
	}

}

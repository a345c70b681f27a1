package com.thoughtworks.twist.core.execution;

import com.thoughtworks.twist.core.CollectionExecutionInfo;
import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.line.LineContent;
import com.thoughtworks.twist.messaging.event.ScenarioExecutionInfo;

/**
 * Told of each event of a run, in order: executionStart, then per scenario (or data table row)
 * scenarioStart, its contexts, lineStart/lineEnd around each step with the step's result, and
 * scenarioEnd; executionEnd last.
 */
public interface TestListener {

	/**
	 * The scenarioStart and scenarioEnd pair comes once per data table row, so one scenario file
	 * can start and end several times.
	 */
	void executionStart(CollectionExecutionInfo scenariosInfo);

	void scenarioStart(ScenarioExecutionInfo scenario, long currentTimeInMilliSeconds);

	void lineStart(int line, LineContent lineContent);

	void pass(String text);

	void fail(String text, ErrorInfo info);

	void verificationFailed(String text, ErrorInfo info);

	void error(String text, ErrorInfo info);

	void lineEnd(int line, LineContent lineContent);

	/**
	 * Table, row and column indexes count from 0, as the JUnit XML report adds 1 to each before
	 * showing it.
	 */
	void passCell(int tableIndex, int rowIndex, int columnIndex);

	void failCell(int tableIndex, int rowIndex, int columnIndex, ErrorInfo info);

	void errorCell(int tableIndex, int rowIndex, int columnIndex, ErrorInfo info);

	void methodNotFound(MethodInstance method, ErrorInfo info);

	void handleComment(String comment);

	void preconditionFixtureNotImplemented(Fixture fixture);

	void preconditionExecuted(ExecutionResult result, ExecutedStage stage, int preconditionPosition);

	void abortScenario();

	/**
	 * This may come outside any scenario; ExitCodeListener then fails the whole run.
	 */
	void errorInExecution(String message, ErrorInfo info);

	void scenarioEnd(String scenarioPath, long currentTimeInMilliSeconds);

	void executionEnd(long currentTimeInMilliSeconds);
}

package com.thoughtworks.twist.core.execution;

import com.thoughtworks.twist.core.CollectionExecutionInfo;
import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.line.LineContent;
import com.thoughtworks.twist.messaging.event.ScenarioExecutionInfo;

import java.io.PrintStream;

/**
 * Prints a run to the console, for runs without the IDE: each scenario, each step with its
 * result, and the reason and stack trace of each failure or error.
 */
public class ConsoleOutputListener implements TestListener {

	/**
	 * The one stream for all output; executionEnd flushes it.
	 */
	private final PrintStream out = System.out;

	public void executionStart(CollectionExecutionInfo scenariosInfo) {
		out.println("Executing " + scenariosInfo.getNumberOfScenariosInCollection() + " scenarios");
	}

	public void scenarioStart(ScenarioExecutionInfo scenario, long currentTimeInMilliSeconds) {
		out.println("Scenario: " + scenario);
	}

	/**
	 * Line starts and ends print nothing; the result lines stand for the step.
	 */
	public void lineStart(int line, LineContent lineContent) {
	}

	public void pass(String text) {
		out.println("  Passed: " + text);
	}

	public void fail(String text, ErrorInfo info) {
		out.println("  Failed: " + text + ", " + asString(info));
	}

	/**
	 * Printed like fail, so the console does not tell a verification failure from any other
	 * failure.
	 */
	public void verificationFailed(String text, ErrorInfo info) {
		out.println("  Failed: " + text + ", " + asString(info));
	}

	public void error(String text, ErrorInfo info) {
		out.println("  Error: " + text + ", " + asString(info));
	}

	public void lineEnd(int line, LineContent lineContent) {
	}

	/**
	 * Passing cells print nothing, and failing cells are printed without their row or column.
	 */
	public void passCell(int tableIndex, int rowIndex, int columnIndex) {
	}

	public void failCell(int tableIndex, int rowIndex, int columnIndex, ErrorInfo info) {
		out.println("  Failure in Rules table: " + asString(info));
	}

	public void errorCell(int tableIndex, int rowIndex, int columnIndex, ErrorInfo info) {
		out.println("  Error in Rules table: " + asString(info));
	}

	public void methodNotFound(MethodInstance method, ErrorInfo info) {
		out.println("  Not implemented: " + info.message() + ", " + asString(info));
	}

	public void handleComment(String comment) {
		out.println("  Entered comment: " + comment);
	}

	public void preconditionFixtureNotImplemented(Fixture fixture) {
		out.println("  Context not implemented: " + fixture);
	}

	public void preconditionExecuted(ExecutionResult result, ExecutedStage stage, int preconditionPosition) {
		// Only contexts that did not pass are printed, counted from 1: a failing first set-up
		// reads "Context 1 SET_UP: FAIL".
		if (result != ExecutionResult.PASS) {
			out.println("  Context " + (preconditionPosition + 1) + " " + stage + ": " + result);
		}
	}

	public void abortScenario() {
		out.println("  Scenario aborted");
	}

	public void errorInExecution(String message, ErrorInfo info) {
		out.println("Error in execution: " + message + ", " + asString(info));
	}

	public void scenarioEnd(String scenarioPath, long currentTimeInMilliSeconds) {
	}

	public void executionEnd(long currentTimeInMilliSeconds) {
		out.println("Execution completed");
		out.flush();
	}

	private String asString(ErrorInfo info) {
		// An ErrorInfo built without a throwable has an empty trace, so nothing follows the line
		// break.
		return "Reason: " + info.exceptionMessage() + System.lineSeparator() + info.getStackTrace();
	}
}

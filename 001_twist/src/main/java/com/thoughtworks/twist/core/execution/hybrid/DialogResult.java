package com.thoughtworks.twist.core.execution.hybrid;

/**
 * The answer the user gave in the dialog of a manual step or context of an automated run. It keeps
 * the answer until the answer is sent; a dialog closed without an answer leaves none.
 */
public class DialogResult {

	/**
	 * What the user chose.
	 */
	public enum Choice {
		NONE, PASS, FAIL, ERROR, ABORT_WORKFLOW, ABORT_PRECONDITION
	}

	private Choice choice = Choice.NONE;
	private ExecutionStatusMessage message = new ExecutionStatusMessage("", "");

	/**
	 * Forgets the answer given before.
	 */
	public void newScenario() {
		answer(Choice.NONE, new ExecutionStatusMessage("", ""));
	}

	public void stepPass(ExecutionStatusMessage message) {
		answer(Choice.PASS, message);
	}

	public void stepFailed(ExecutionStatusMessage message) {
		answer(Choice.FAIL, message);
	}

	public void stepError(ExecutionStatusMessage message) {
		answer(Choice.ERROR, message);
	}

	/**
	 * Stops the rest of the workflow.
	 */
	public void abortWorkFlow(ExecutionStatusMessage message) {
		answer(Choice.ABORT_WORKFLOW, message);
	}

	/**
	 * The context could not be set up; the scenario does not run.
	 */
	public void abortPrecondition(ExecutionStatusMessage message) {
		answer(Choice.ABORT_PRECONDITION, message);
	}

	private void answer(Choice choice, ExecutionStatusMessage message) {
		this.choice = choice;
		this.message = message;
	}

	public Choice choice() {
		return choice;
	}

	public ExecutionStatusMessage message() {
		return message;
	}
}

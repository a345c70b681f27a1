package com.thoughtworks.twist.messaging.event;

import com.thoughtworks.twist.core.CollectionExecutionInfo;
import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.execution.ErrorInfo;
import com.thoughtworks.twist.core.execution.ExecutedStage;
import com.thoughtworks.twist.core.execution.ExecutionResult;
import com.thoughtworks.twist.core.execution.TestListener;
import com.thoughtworks.twist.core.line.LineContent;

import java.io.Serializable;

/**
 * One TestListener call as the runner sends it to the editor service: the method's name and its
 * arguments. A fixture travels as its name; the method of methodNotFound does not travel (its
 * class is not loaded where the editor service runs), so listeners there get null for it.
 */
public class TestEvent implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The name the editor service waits for before it stops reading.
	 */
	public static final String EXECUTION_END = "executionEnd";

	private final String name;
	/**
	 * Primitive arguments arrive boxed, in the order of the listener method's parameters.
	 */
	private final Serializable[] args;

	public TestEvent(String name, Serializable... args) {
		this.name = name;
		this.args = args;
	}

	public String name() {
		return name;
	}

	/**
	 * Makes the call on the listener.
	 */
	public void deliverTo(TestListener listener) {
		if (name.equals("executionStart")) {
			listener.executionStart((CollectionExecutionInfo) args[0]);
		} else if (name.equals("scenarioStart")) {
			// A null Long throws NullPointerException on unboxing.
			listener.scenarioStart((ScenarioExecutionInfo) args[0], (Long) args[1]);
		} else if (name.equals("lineStart")) {
			listener.lineStart((Integer) args[0], (LineContent) args[1]);
		} else if (name.equals("pass")) {
			listener.pass((String) args[0]);
		} else if (name.equals("fail")) {
			listener.fail((String) args[0], (ErrorInfo) args[1]);
		} else if (name.equals("verificationFailed")) {
			listener.verificationFailed((String) args[0], (ErrorInfo) args[1]);
		} else if (name.equals("error")) {
			listener.error((String) args[0], (ErrorInfo) args[1]);
		} else if (name.equals("lineEnd")) {
			listener.lineEnd((Integer) args[0], (LineContent) args[1]);
		} else if (name.equals("passCell")) {
			// Table, row, column, in that order.
			listener.passCell((Integer) args[0], (Integer) args[1], (Integer) args[2]);
		} else if (name.equals("failCell")) {
			listener.failCell((Integer) args[0], (Integer) args[1], (Integer) args[2], (ErrorInfo) args[3]);
		} else if (name.equals("errorCell")) {
			listener.errorCell((Integer) args[0], (Integer) args[1], (Integer) args[2], (ErrorInfo) args[3]);
		} else if (name.equals("methodNotFound")) {
			listener.methodNotFound(null, (ErrorInfo) args[0]);
		} else if (name.equals("handleComment")) {
			listener.handleComment((String) args[0]);
		} else if (name.equals("preconditionFixtureNotImplemented")) {
			// The receiver gets a new Fixture built from the name, not the runner's object.
			listener.preconditionFixtureNotImplemented(new Fixture((String) args[0]));
		} else if (name.equals("preconditionExecuted")) {
			listener.preconditionExecuted((ExecutionResult) args[0], (ExecutedStage) args[1], (Integer) args[2]);
		} else if (name.equals("abortScenario")) {
			listener.abortScenario();
		} else if (name.equals("errorInExecution")) {
			listener.errorInExecution((String) args[0], (ErrorInfo) args[1]);
		} else if (name.equals("scenarioEnd")) {
			listener.scenarioEnd((String) args[0], (Long) args[1]);
		} else if (name.equals(EXECUTION_END)) {
			// The constant keeps the sender's name and the editor service's end check in step.
			listener.executionEnd((Long) args[0]);
		} else {
			// The editor service catches this per listener, logs it and goes on with the other
			// listeners.
			throw new IllegalArgumentException("Unknown test event " + name);
		}
	}

	@Override
	public String toString() {
		return name;
	}
}

package com.thoughtworks.twist.messaging.service.remote;

import com.thoughtworks.twist.core.CollectionExecutionInfo;
import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.execution.ErrorInfo;
import com.thoughtworks.twist.core.execution.ExecutedStage;
import com.thoughtworks.twist.core.execution.ExecutionResult;
import com.thoughtworks.twist.core.execution.MethodInstance;
import com.thoughtworks.twist.core.execution.TestListener;
import com.thoughtworks.twist.core.line.LineContent;
import com.thoughtworks.twist.messaging.EditorConnection;
import com.thoughtworks.twist.messaging.event.ScenarioExecutionInfo;
import com.thoughtworks.twist.messaging.event.TestEvent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The runner's listener: sends each event to the editor service as it happens, and is the
 * runner's connection to it for the other messages. A lost connection stops the run with an
 * exception.
 */
class RemoteTestListener implements TestListener, EditorConnection {
	private final ObjectOutputStream out;
	private final ObjectInputStream in;

	RemoteTestListener(ObjectOutputStream out, ObjectInputStream in) {
		this.out = out;
		this.in = in;
	}

	public void executionStart(CollectionExecutionInfo scenariosInfo) {
		event("executionStart", scenariosInfo);
	}

	public void scenarioStart(ScenarioExecutionInfo scenario, long currentTimeInMilliSeconds) {
		event("scenarioStart", scenario, currentTimeInMilliSeconds);
	}

	public void lineStart(int line, LineContent lineContent) {
		event("lineStart", line, lineContent);
	}

	public void pass(String text) {
		event("pass", text);
	}

	public void fail(String text, ErrorInfo info) {
		event("fail", text, info);
	}

	public void verificationFailed(String text, ErrorInfo info) {
		event("verificationFailed", text, info);
	}

	public void error(String text, ErrorInfo info) {
		event("error", text, info);
	}

	public void lineEnd(int line, LineContent lineContent) {
		event("lineEnd", line, lineContent);
	}

	public void passCell(int tableIndex, int rowIndex, int columnIndex) {
		event("passCell", tableIndex, rowIndex, columnIndex);
	}

	public void failCell(int tableIndex, int rowIndex, int columnIndex, ErrorInfo info) {
		event("failCell", tableIndex, rowIndex, columnIndex, info);
	}

	public void errorCell(int tableIndex, int rowIndex, int columnIndex, ErrorInfo info) {
		event("errorCell", tableIndex, rowIndex, columnIndex, info);
	}

	public void methodNotFound(MethodInstance method, ErrorInfo info) {
		// Only the error info is sent; the MethodInstance is not.
		event("methodNotFound", info);
	}

	public void handleComment(String comment) {
		event("handleComment", comment);
	}

	public void preconditionFixtureNotImplemented(Fixture fixture) {
		// Only the fixture's name is sent.
		event("preconditionFixtureNotImplemented", fixture.fixtureName());
	}

	public void preconditionExecuted(ExecutionResult result, ExecutedStage stage, int preconditionPosition) {
		event("preconditionExecuted", result, stage, preconditionPosition);
	}

	public void abortScenario() {
		event("abortScenario");
	}

	public void errorInExecution(String message, ErrorInfo info) {
		event("errorInExecution", message, info);
	}

	public void scenarioEnd(String scenarioPath, long currentTimeInMilliSeconds) {
		event("scenarioEnd", scenarioPath, currentTimeInMilliSeconds);
	}

	public void executionEnd(long currentTimeInMilliSeconds) {
		event(TestEvent.EXECUTION_END, currentTimeInMilliSeconds);
	}

	/**
	 * An event is sent as a TestEvent holding the listener method's name and its arguments.
	 * Arguments must be Serializable, so ints and longs go boxed.
	 */
	private void event(String name, Serializable... args) {
		send(new TestEvent(name, args));
	}

	public void send(Serializable message) {
		try {
			// Locking the stream keeps events sent from different threads whole, one after
			// another, never interleaved.
			synchronized (out) {
				out.writeObject(message);
				// reset drops the stream's memory of objects already written. Without it, an
				// object sent again after it changed would arrive as a back-reference to its first
				// state, and the stream's handle table would grow for the whole run.
				out.reset();
				// Flush at once so the editor sees each event as it happens, not when the buffer
				// fills.
				out.flush();
			}
		} catch (IOException e) {
			throw new RuntimeException("Lost the connection to the editor service", e);
		}
	}

	/**
	 * Blocks until the editor service sends the next object. Unlike send, this is not
	 * synchronized.
	 */
	public Object receive() {
		try {
			return in.readObject();
		} catch (IOException e) {
			throw new RuntimeException("Lost the connection to the editor service", e);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException("The editor service sent a message of an unknown class", e);
		}
	}
}

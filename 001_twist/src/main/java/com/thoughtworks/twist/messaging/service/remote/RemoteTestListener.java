package com.thoughtworks.twist.messaging.service.remote;

import com.thoughtworks.twist.core.CollectionExecutionInfo;
import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.execution.ErrorInfo;
import com.thoughtworks.twist.core.execution.ExecutedStage;
import com.thoughtworks.twist.core.execution.ExecutionResult;
import com.thoughtworks.twist.core.execution.MethodInstance;
import com.thoughtworks.twist.core.execution.TestListener;
import com.thoughtworks.twist.core.line.LineContent;
import com.thoughtworks.twist.messaging.event.ScenarioExecutionInfo;
import com.thoughtworks.twist.messaging.event.TestEvent;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The runner's listener: sends each event to the editor service as it happens. A lost connection
 * stops the run with an exception.
 */
class RemoteTestListener implements TestListener {
	private final ObjectOutputStream out;

	RemoteTestListener(ObjectOutputStream out) {
		this.out = out;
	}

	public void executionStart(CollectionExecutionInfo scenariosInfo) {
		send("executionStart", scenariosInfo);
	}

	public void scenarioStart(ScenarioExecutionInfo scenario, long currentTimeInMilliSeconds) {
		send("scenarioStart", scenario, currentTimeInMilliSeconds);
	}

	public void lineStart(int line, LineContent lineContent) {
		send("lineStart", line, lineContent);
	}

	public void pass(String text) {
		send("pass", text);
	}

	public void fail(String text, ErrorInfo info) {
		send("fail", text, info);
	}

	public void verificationFailed(String text, ErrorInfo info) {
		send("verificationFailed", text, info);
	}

	public void error(String text, ErrorInfo info) {
		send("error", text, info);
	}

	public void lineEnd(int line, LineContent lineContent) {
		send("lineEnd", line, lineContent);
	}

	public void passCell(int tableIndex, int rowIndex, int columnIndex) {
		send("passCell", tableIndex, rowIndex, columnIndex);
	}

	public void failCell(int tableIndex, int rowIndex, int columnIndex, ErrorInfo info) {
		send("failCell", tableIndex, rowIndex, columnIndex, info);
	}

	public void errorCell(int tableIndex, int rowIndex, int columnIndex, ErrorInfo info) {
		send("errorCell", tableIndex, rowIndex, columnIndex, info);
	}

	public void methodNotFound(MethodInstance method, ErrorInfo info) {
		send("methodNotFound", info);
	}

	public void handleComment(String comment) {
		send("handleComment", comment);
	}

	public void preconditionFixtureNotImplemented(Fixture fixture) {
		send("preconditionFixtureNotImplemented", fixture.fixtureName());
	}

	public void preconditionExecuted(ExecutionResult result, ExecutedStage stage, int preconditionPosition) {
		send("preconditionExecuted", result, stage, preconditionPosition);
	}

	public void abortScenario() {
		send("abortScenario");
	}

	public void errorInExecution(String message, ErrorInfo info) {
		send("errorInExecution", message, info);
	}

	public void scenarioEnd(String scenarioPath, long currentTimeInMilliSeconds) {
		send("scenarioEnd", scenarioPath, currentTimeInMilliSeconds);
	}

	public void executionEnd(long currentTimeInMilliSeconds) {
		send(TestEvent.EXECUTION_END, currentTimeInMilliSeconds);
	}

	private void send(String name, Serializable... args) {
		try {
			synchronized (out) {
				out.writeObject(new TestEvent(name, args));
				out.reset();
				out.flush();
			}
		} catch (IOException e) {
			throw new RuntimeException("Lost the connection to the editor service", e);
		}
	}
}

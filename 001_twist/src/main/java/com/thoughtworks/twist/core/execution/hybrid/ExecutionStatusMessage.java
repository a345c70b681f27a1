package com.thoughtworks.twist.core.execution.hybrid;

import java.io.Serializable;

/**
 * The line a user answered for in a hybrid run and the comment typed with the answer.
 */
public class ExecutionStatusMessage implements Serializable {
	/**
	 * The class must stay serializable because it travels between the IDE and the run inside
	 * HybridExecutionStepResults.
	 */
	private static final long serialVersionUID = 1L;

	private final String lineContents;
	private final String comment;

	public ExecutionStatusMessage(String lineContents, String comment) {
		this.lineContents = lineContents;
		this.comment = comment;
	}

	public String lineContents() {
		return lineContents;
	}

	public String comment() {
		return comment;
	}
}

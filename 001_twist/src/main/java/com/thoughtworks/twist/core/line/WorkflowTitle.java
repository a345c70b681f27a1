package com.thoughtworks.twist.core.line;

/**
 * The line that opens a workflow, such as "Login Workflow:". It names the fixtures the steps below
 * it bind to, and is shown as it is written.
 */
public class WorkflowTitle extends Line {
	private final String text;

	public WorkflowTitle(String text) {
		this.text = text;
	}

	public String text() {
		return text;
	}

	public String markupText() {
		return text;
	}
}

package com.thoughtworks.twist.core.line;

/**
 * An executable line handed on together with what it belongs to, so that a manual run can show the
 * next line before it is reached. It reads as the line it holds.
 */
public class ExecutableLineWithElement implements ExecutableLine {
	private final ExecutableLine executableLine;

	public ExecutableLineWithElement(ExecutableLine executableLine) {
		this.executableLine = executableLine;
	}

	public ExecutableLine executableLine() {
		return executableLine;
	}

	public String text() {
		return executableLine.text();
	}

	public String markupText() {
		return executableLine.markupText();
	}
}

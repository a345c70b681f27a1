package com.thoughtworks.twist.core.line;

import com.thoughtworks.twist.core.elements.Element;

/**
 * An executable line handed on together with the element it belongs to (a workflow, a table, the
 * contexts), so that a manual run can show the next line before it is reached. It reads as the
 * line it holds.
 */
public class ExecutableLineWithElement implements ExecutableLine {
	private final ExecutableLine executableLine;
	private final Element element;

	public ExecutableLineWithElement(ExecutableLine executableLine, Element element) {
		this.executableLine = executableLine;
		// May be null, as NONE passes it.
		this.element = element;
	}

	public ExecutableLine executableLine() {
		return executableLine;
	}

	/**
	 * The element the line belongs to; null for no line.
	 */
	public Element element() {
		return element;
	}

	public String text() {
		// Both texts delegate, so the wrapper reads as the line it holds wherever that line could
		// stand.
		return executableLine.text();
	}

	public String markupText() {
		return executableLine.markupText();
	}
}

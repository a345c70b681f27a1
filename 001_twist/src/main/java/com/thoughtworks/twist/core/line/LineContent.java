package com.thoughtworks.twist.core.line;

import java.io.Serializable;

/**
 * What a run reports about the line it starts or ends: its shown text, its markup and whether it
 * is the scenario's contexts rather than a step. Sent from the running scenario to the editor.
 */
public class LineContent implements Serializable {
	/**
	 * A fixed serialVersionUID keeps sent instances readable across builds while the fields stay
	 * compatible. Change it when they stop being compatible.
	 */
	private static final long serialVersionUID = 1L;
	private final String text;
	private final String markupText;
	private final boolean context;

	public LineContent(String text, String markupText, boolean context) {
		this.text = text;
		this.markupText = markupText;
		this.context = context;
	}

	public String text() {
		return text;
	}

	public String markupText() {
		return markupText;
	}

	public boolean isContext() {
		return context;
	}
}

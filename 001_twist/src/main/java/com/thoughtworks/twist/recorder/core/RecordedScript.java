package com.thoughtworks.twist.recorder.core;

/**
 * A recorded line of script that needs no imports.
 */
public class RecordedScript extends RecordedItem {

	private static final long serialVersionUID = 1L;

	public RecordedScript(String scriptLine) {
		// Passes no imports, so the list is empty.
		super(scriptLine);
	}
}

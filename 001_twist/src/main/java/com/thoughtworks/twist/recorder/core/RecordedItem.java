package com.thoughtworks.twist.recorder.core;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One thing a driver recorded: a line of script that calls the driver, and the classes that the
 * line needs imported into the fixture.
 */
public abstract class RecordedItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String scriptLine;

	private final List<String> imports;

	protected RecordedItem(String scriptLine, String... imports) {
		this.scriptLine = scriptLine;
		// The varargs array is cloned, so if the caller later changes that array, this item does
		// not change.
		this.imports = Arrays.asList(imports.clone());
	}

	/**
	 * The call as the driver wrote it, without the field that holds the driver.
	 */
	public String scriptLine() {
		return scriptLine;
	}

	public List<String> getImports() {
		// A read-only view of the imports.
		return Collections.unmodifiableList(imports);
	}
}

package com.thoughtworks.twist.core.execution.report;

/**
 * Where a report tells the user what it wrote.
 */
public interface Console {

	/**
	 * Text is printed as given, so callers add their own line separator.
	 */
	void print(String text);
}

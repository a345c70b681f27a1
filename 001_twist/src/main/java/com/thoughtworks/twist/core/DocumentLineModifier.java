package com.thoughtworks.twist.core;

/**
 * Replaces a whole line of a document, given by its 0-based number.
 */
public interface DocumentLineModifier {

	/**
	 * The line number is an actual line, one per line of the file.
	 */
	void replaceLine(int lineNumber, String text);
}

/*
 * Read-only view of a completion term: text, cursor position, start, length and prefix.
 */
package com.thoughtworks.twist.eclipse.extensions.core;

public interface Term {

	String textToMatch();

	int cursorLocation();

	int startIndex();

	int length();

	String getPrefix();

}

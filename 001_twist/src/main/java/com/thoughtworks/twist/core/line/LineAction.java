package com.thoughtworks.twist.core.line;

/**
 * What to do with the element a line refers to, for example navigate to it or name it in a menu.
 */
public interface LineAction {

	/**
	 * The line is a concept.
	 */
	void forConcept(ExtractedListItem extractedListItem);
}

package com.thoughtworks.twist.core.utils;

import com.thoughtworks.twist.core.line.ListItem;

/**
 * Disables or enables the execution of a step: gives the markup the step is written with
 * afterwards.
 */
public interface ListItemCommentStrategy {

	/**
	 * This returns the step's whole markup after the change, not only a prefix.
	 */
	String markupFor(ListItem listItem);
}

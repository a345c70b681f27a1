package com.thoughtworks.twist.core.utils;

import com.thoughtworks.twist.core.line.CommentedListItem;
import com.thoughtworks.twist.core.line.ListItem;

/**
 * Enables a disabled step by taking away its "//"; an enabled step stays as it is.
 */
public class UncommentStrategy implements ListItemCommentStrategy {

	public String markupFor(ListItem listItem) {
		if (listItem instanceof CommentedListItem) {
			// This returns the step that the "//" was written before, with its own markup
			// unchanged.
			return ((CommentedListItem) listItem).getOriginalListItem().markupText();
		}
		return listItem.markupText();
	}
}

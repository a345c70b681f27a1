package com.thoughtworks.twist.core.utils;

import com.thoughtworks.twist.core.line.CommentedListItem;
import com.thoughtworks.twist.core.line.ListItem;

/**
 * Disables a step by writing "//" before it; a disabled step stays as it is.
 */
public class CommentStrategy implements ListItemCommentStrategy {

	public String markupFor(ListItem listItem) {
		// A step that is already disabled is returned unchanged, so disabling it twice never gives
		// "////".
		if (listItem instanceof CommentedListItem) {
			return listItem.markupText();
		}
		return new CommentedListItem(listItem).markupText();
	}
}

package com.thoughtworks.twist.core.line;

/**
 * A disabled step: the original step with "//" written before it. It is shown like the original
 * and shares its fragments, but a run skips it.
 */
public class CommentedListItem extends ListItem {
	private static final String COMMENT = "//";
	private final ListItem originalListItem;

	public CommentedListItem(ListItem originalListItem) {
		// Shares the original's sentence and lookup. A parameter swapped through either item
		// therefore shows in both.
		super(originalListItem.sentence, originalListItem.lookup);
		this.originalListItem = originalListItem;
	}

	public ListItem getOriginalListItem() {
		return originalListItem;
	}

	@Override
	public String markupText() {
		return COMMENT + originalListItem.markupText();
	}

	@Override
	public boolean cantExecute() {
		return true;
	}

	@Override
	public int toMarkupOffset(int offset) {
		// The hidden "//" shifts every markup offset by its two characters. For example, text
		// offset 0 maps to markup 2 plus the original's own shift.
		return COMMENT.length() + originalListItem.toMarkupOffset(offset);
	}
}

package com.thoughtworks.twist.core.tag;

import com.thoughtworks.twist.core.TagElement;
import com.thoughtworks.twist.core.fragments.Tag;

/**
 * Told when the tags of a scenario change; the markup length is that of the tag line before the
 * change.
 */
public interface TagChangeListener {
	/**
	 * oldMarkupLength is measured before the change, so it spans the text the change replaces.
	 */
	void tagAdded(Tag tag, int oldMarkupLength);

	void tagUpdated(Tag from, Tag to, int oldMarkupLength);

	void tagRemoved(Tag toRemove, int oldMarkupLength);

	void allTagsChanged(TagElement oldTagElement);
}

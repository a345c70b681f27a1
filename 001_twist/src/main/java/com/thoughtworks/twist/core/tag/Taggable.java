package com.thoughtworks.twist.core.tag;

import com.thoughtworks.twist.core.fragments.Tag;

import java.util.Collections;
import java.util.List;

/**
 * Something with tags that the tag widgets show and edit, such as a scenario.
 */
public interface Taggable {
	/**
	 * No tags and nothing to edit: the tag widgets before a scenario is shown.
	 */
	Taggable NULL = new Taggable() {
		// The list is immutable. Edits and listeners are ignored, so the widgets can use this
		// object without checking for null.
		public List<Tag> tags() {
			return Collections.emptyList();
		}

		public void addTag(Tag tag) {
		}

		public void removeTag(Tag tag) {
		}

		public void updateTag(Tag from, Tag to) {
		}

		public void addTagChangeListener(TagChangeListener listener) {
		}

		public void removeTagChangeListener(TagChangeListener listener) {
		}
	};

	List<Tag> tags();

	void addTag(Tag tag);

	void removeTag(Tag tag);

	void updateTag(Tag from, Tag to);

	void addTagChangeListener(TagChangeListener listener);

	void removeTagChangeListener(TagChangeListener listener);
}

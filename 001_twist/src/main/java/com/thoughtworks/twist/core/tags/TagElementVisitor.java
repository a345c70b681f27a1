package com.thoughtworks.twist.core.tags;

import com.thoughtworks.twist.core.fragments.Tag;

import java.util.List;

/**
 * Visits the tag lines of a scenario, with where each starts in the file, the length of its markup
 * and its tags.
 */
public interface TagElementVisitor {

	/**
	 * This is called once for each tag line, with only that line's tags.
	 */
	void visit(int actualStartOffset, int elementMarkupLength, List<Tag> tags);
}

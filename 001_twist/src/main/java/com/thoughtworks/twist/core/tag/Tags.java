package com.thoughtworks.twist.core.tag;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.fragments.Tag;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A set of tags in the order they were added, as a scenario's "Tags:" line writes them: separated
 * by commas. A tag cannot hold any of the characters that tag expressions use as operators.
 */
public class Tags implements Iterable<Tag> {
	/**
	 * The operators of tag expressions: "&" and "," for and, "|" for or, "!" for not, and
	 * parentheses.
	 */
	public static final Character[] delims = { ',', '&', '|', '!', '(', ')' };
	public static final String[] delimsAsString = { ",", "&", "|", "!", "(", ")" };
	/**
	 * This is the same array as delimsAsString, not a copy. Both list the characters of delims, in
	 * the same order.
	 */
	public static final String[] SPECIAL_CHARACTERS = delimsAsString;
	private static final String SEPARATOR = ", ";
	private final List<Tag> tags = new ArrayList<Tag>();

	public Tags() {
	}

	public Tags(List<Tag> tags) {
		for (Tag tag : tags) {
			add(tag);
		}
	}

	public Tags(Scenario scenario) {
		this(scenario.tags());
	}

	/**
	 * The tags written in the text, separated by commas.
	 */
	public static Tags toTags(String text) {
		Tags tags = new Tags();
		// asString joins with ", " and this splits on "," and trims, so the text round-trips: "a,
		// b" gives tags a and b. Empty pieces such as in "a,,b" are skipped.
		for (String tag : text.split(",")) {
			if (tag.trim().length() > 0) {
				tags.add(new Tag(tag.trim()));
			}
		}
		return tags;
	}

	private void add(Tag tag) {
		// Duplicates are found with Tag's equals. A repeated tag keeps the position where it was
		// first added.
		if (!tags.contains(tag)) {
			tags.add(tag);
		}
	}

	/**
	 * Adds the tags this set does not have yet, and returns this set.
	 */
	public Tags add(Tags other) {
		for (Tag tag : other) {
			add(tag);
		}
		return this;
	}

	public Tags removeAll(Tags other) {
		tags.removeAll(other.tags);
		return this;
	}

	public boolean matchesExpression(String expression) {
		// A blank expression matches every set, even an empty one. A non-blank expression that
		// cannot be read throws InvalidTagExpression.
		return expression.trim().length() == 0 || new TagExpressionEvaluator(expression).evaluate(tags);
	}

	public Iterator<Tag> iterator() {
		return tags.iterator();
	}

	public String asString() {
		StringBuilder text = new StringBuilder();
		for (Tag tag : tags) {
			text.append(text.length() == 0 ? "" : SEPARATOR).append(tag.tagText());
		}
		return text.toString();
	}

	@Override
	public String toString() {
		return asString();
	}

	/**
	 * Keeps only the tags whose text contains the text of the given tag, ignoring case (the tags
	 * proposed for what has been typed so far).
	 */
	public Tags filterForTagsContaining(Tag part) {
		String text = part.tagText().toLowerCase();
		// This filters the set in place and returns it, so a caller that still needs every tag
		// must copy the set first.
		for (Iterator<Tag> each = tags.iterator(); each.hasNext();) {
			if (!each.next().tagText().toLowerCase().contains(text)) {
				each.remove();
			}
		}
		return this;
	}
}

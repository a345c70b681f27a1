package com.thoughtworks.twist.core.fragments;

/**
 * One tag of a scenario's "Tags:" line. Tags with the same text are equal.
 */
public class Tag implements Fragment, Comparable<Tag> {
	private final String text;

	/**
	 * The text is taken without the spaces around it, as the tags line is read, so that a tag
	 * typed with a trailing space is found on its line again.
	 */
	public Tag(String text) {
		// Two tags written with different spaces around them become equal and have the same hash,
		// because both methods below use this trimmed text.
		this.text = text.trim();
	}

	public String tagText() {
		return text;
	}

	public String visibleText() {
		return text;
	}

	public String markupText() {
		return text;
	}

	/**
	 * Plain String order, so it is case-sensitive ("B" sorts before "a") and gives 0 exactly when
	 * equals is true.
	 */
	public int compareTo(Tag other) {
		return text.compareTo(other.text);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Tag && text.equals(((Tag) obj).text);
	}

	@Override
	public int hashCode() {
		return text.hashCode();
	}
}

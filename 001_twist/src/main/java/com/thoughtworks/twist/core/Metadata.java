package com.thoughtworks.twist.core;

/**
 * One "key: value" entry of a metadata line, such as the Concept entry that heads a concept file.
 */
public class Metadata {
	private final String key;
	private final String value;

	/**
	 * Key and value are kept as given, not trimmed or case-folded.
	 */
	public Metadata(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String key() {
		return key;
	}

	public String value() {
		return value;
	}
}

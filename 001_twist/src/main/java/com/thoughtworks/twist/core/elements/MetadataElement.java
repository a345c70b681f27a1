package com.thoughtworks.twist.core.elements;

import com.thoughtworks.twist.core.Metadata;
import com.thoughtworks.twist.core.NewLine;
import com.thoughtworks.twist.core.line.Line;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lines of "Key: value" entries about the file itself: "Concept: $..." heads a concept file with
 * the concept's step, "Type: Manual" marks a scenario that is run by hand.
 */
public class MetadataElement extends Element {
	public static final String CONCEPT = "Concept";
	public static final String TYPE = "Type";
	public static final String MANUAL = "Manual";
	/**
	 * Keys are matched exactly and case-sensitively; any other "Key: value" line is not metadata.
	 */
	private static final java.util.List<String> KEYS = Arrays.asList(CONCEPT, TYPE);
	private static final String SEPARATOR = ":";
	private final java.util.List<Line> lines = new ArrayList<Line>();
	private final java.util.List<Metadata> entries = new ArrayList<Metadata>();

	public MetadataElement(int startLine, java.util.List<String> texts, NewLine newLine) {
		super(startLine, newLine);
		for (final String text : texts) {
			int colon = text.indexOf(SEPARATOR);
			// Each text must hold a ':', as isMetadataLine requires; key and value are trimmed.
			entries.add(new Metadata(text.substring(0, colon).trim(), text.substring(colon + 1).trim()));
			lines.add(new Line() {
				@Override
				public String text() {
					return text;
				}

				@Override
				public String markupText() {
					return text;
				}
			});
		}
	}

	/**
	 * Whether the line is an entry with a known key.
	 */
	public static boolean isMetadataLine(String text) {
		int colon = text.indexOf(SEPARATOR);
		// The key must sit right before the colon ("Type : Manual" is not metadata), and the value
		// must not be blank.
		return colon > 0 && KEYS.contains(text.substring(0, colon)) && text.substring(colon + 1).trim().length() > 0;
	}

	public static String markupFor(String key, String value) {
		return key + SEPARATOR + " " + value;
	}

	/**
	 * The value of the first entry with the key, or null.
	 */
	public String getProperty(String key) {
		for (Metadata entry : entries) {
			if (entry.key().equals(key)) {
				return entry.value();
			}
		}
		return null;
	}

	/**
	 * The actual line of the first entry with the key, or -1.
	 */
	public int lineOf(String key) {
		for (int i = 0; i < entries.size(); i++) {
			if (entries.get(i).key().equals(key)) {
				// Entries and lines are both one per text, so entry i is on the element's line i.
				return actualStartLineNumber() + i;
			}
		}
		return -1;
	}

	public java.util.List<Metadata> entries() {
		return entries;
	}

	@Override
	public java.util.List<Line> lines() {
		return lines;
	}

	@Override
	protected void processElement(ElementProcessor processor, int actualLine, int visualOffsetOfLine) {
		processor.metadata(actualLine, entries);
	}

	/**
	 * Metadata lines give no fragment callbacks.
	 */
	@Override
	protected void processLine(ElementProcessor processor, Line line, int visualOffsetOfLine) {
	}
}

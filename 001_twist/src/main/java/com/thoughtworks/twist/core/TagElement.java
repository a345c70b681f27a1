package com.thoughtworks.twist.core;

import com.thoughtworks.twist.core.elements.Element;
import com.thoughtworks.twist.core.elements.ElementProcessor;
import com.thoughtworks.twist.core.fragments.Tag;
import com.thoughtworks.twist.core.line.Line;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tags of a scenario, one line: "Tags:" and the tags separated by commas. The views filter
 * scenarios by them.
 */
public class TagElement extends Element {
	public static final String PREFIX = "Tags:";
	private final List<Tag> tags = new ArrayList<Tag>();
	private final String markup;

	public TagElement(int startLine, String markupText, NewLine newLine) {
		super(startLine, newLine);
		this.markup = markupText;
		// The markup must start with the prefix. For "Tags: smoke, ,login" the tags are "smoke"
		// and "login"; blank entries are skipped and each tag is trimmed.
		for (String tag : markupText.substring(PREFIX.length()).split(",")) {
			if (tag.trim().length() > 0) {
				tags.add(new Tag(tag.trim()));
			}
		}
	}

	public static boolean isTagLine(String text) {
		// Case matters, and leading spaces are not allowed: " Tags:" is not a tag line.
		return text.startsWith(PREFIX);
	}

	public List<Tag> tags() {
		return Collections.unmodifiableList(tags);
	}

	@Override
	public List<Line> lines() {
		// The shown text and the markup are the same, since a tag line hides nothing.
		return Collections.<Line> singletonList(new Line() {
			@Override
			public String text() {
				return markup;
			}

			@Override
			public String markupText() {
				return markup;
			}
		});
	}

	@Override
	protected void processElement(ElementProcessor processor, int actualLine, int visualOffsetOfLine) {
		processor.tagElement(visualOffsetOfLine, this);
	}

	@Override
	protected void processLine(ElementProcessor processor, Line line, int visualOffsetOfLine) {
	}
}

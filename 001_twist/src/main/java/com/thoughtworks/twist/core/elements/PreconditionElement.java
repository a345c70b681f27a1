package com.thoughtworks.twist.core.elements;

import com.thoughtworks.twist.core.NewLine;
import com.thoughtworks.twist.core.datatable.ParameterLookup;
import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.core.line.Line;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The contexts of a scenario, one line: "Context: " and the contexts separated by commas. Each
 * context names a class whose setUp runs before the workflows and whose tearDown runs after them.
 */
public class PreconditionElement extends Element {
	public static final String PREFIX = "Context:";
	private static final String SEPARATOR = ", ";
	private final java.util.List<Precondition> preconditions = new ArrayList<Precondition>();
	/**
	 * The text around the contexts, so that the line is written back as it was: the text before
	 * each context, then the text after the last one.
	 */
	private final java.util.List<String> between = new ArrayList<String>();

	public PreconditionElement(int startLine, String markupText, NewLine newLine, ParameterLookup lookup) {
		super(startLine, newLine);
		StringBuilder before = new StringBuilder(PREFIX);
		// The limit -1 keeps empty pieces, so "Context: A," keeps its trailing comma when written
		// back.
		String[] texts = markupText.substring(PREFIX.length()).split(",", -1);
		for (int i = 0; i < texts.length; i++) {
			String text = texts[i].trim();
			if (text.length() == 0) {
				// An empty piece joins the text before the next context. In "Context: A,,B", the
				// text before B is ",,".
				before.append(texts[i]).append(i < texts.length - 1 ? "," : "");
				continue;
			}
			// The trimmed text first occurs after the piece's leading whitespace, so start is
			// where that whitespace ends.
			int start = texts[i].indexOf(text);
			before.append(texts[i].substring(0, start));
			between.add(before.toString());
			preconditions.add(new Precondition(text, lookup));
			// What follows the context, plus the comma that split it off unless this is the last
			// piece. "Context: A, B" gives the texts "Context: ", ", " and "" around A and B.
			before = new StringBuilder(texts[i].substring(start + text.length())).append(i < texts.length - 1 ? "," : "");
		}
		between.add(before.toString());
	}

	/**
	 * The line as it is now: contexts whose parameters were swapped show their new markup.
	 */
	private String markup() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < preconditions.size(); i++) {
			text.append(between.get(i)).append(preconditions.get(i).markupText());
		}
		// between always has one entry more than preconditions.
		return text.append(between.get(preconditions.size())).toString();
	}

	public static boolean isPreconditionLine(String text) {
		return text.startsWith(PREFIX);
	}

	/**
	 * The line that holds the contexts, in the order given.
	 */
	public static String markupFor(java.util.List<Precondition> preconditions) {
		// Unlike markup(), this spells the line with ", " and one space after the prefix, whatever
		// spacing the file had.
		StringBuilder text = new StringBuilder(PREFIX + " ");
		for (int i = 0; i < preconditions.size(); i++) {
			text.append(i == 0 ? "" : SEPARATOR).append(preconditions.get(i).markupText());
		}
		return text.toString();
	}

	public java.util.List<Precondition> preconditions() {
		return Collections.unmodifiableList(preconditions);
	}

	public java.util.List<Precondition> fragments() {
		return preconditions();
	}

	@Override
	public java.util.List<Line> lines() {
		// A new line on each call, whose text is read when asked, so it follows changes to the
		// contexts.
		return Collections.<Line> singletonList(new Line() {
			@Override
			public String text() {
				return markup();
			}

			@Override
			public String markupText() {
				return markup();
			}
		});
	}

	@Override
	protected void processElement(ElementProcessor processor, int actualLine, int visualOffsetOfLine) {
		processor.preconditions(actualLine, this);
	}

	@Override
	protected void processLine(ElementProcessor processor, Line line, int visualOffsetOfLine) {
	}
}

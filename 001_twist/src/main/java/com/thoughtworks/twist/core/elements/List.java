package com.thoughtworks.twist.core.elements;

import com.thoughtworks.twist.core.NewLine;
import com.thoughtworks.twist.core.datatable.DefaultParameterLookup;
import com.thoughtworks.twist.core.datatable.ParameterLookup;
import com.thoughtworks.twist.core.line.CommentedListItem;
import com.thoughtworks.twist.core.line.ExtractedListItem;
import com.thoughtworks.twist.core.line.Line;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.line.SimpleListItem;
import com.thoughtworks.twist.core.line.WorkflowTitle;

import java.util.ArrayList;

/**
 * A workflow: its title line ("Login Workflow:"), when it has one, and its steps. A step is "#"
 * and its text; "$" marks a concept, and "//" before either marks a step whose execution is
 * disabled.
 */
public class List extends Element {
	private static final String DISABLED = "//";
	private final java.util.List<Line> lines = new ArrayList<Line>();

	public List(int startLine, String markupText, NewLine newLine) {
		this(startLine, markupText, newLine, new DefaultParameterLookup());
	}

	public List(int startLine, String markupText, NewLine newLine, ParameterLookup lookup) {
		super(startLine, newLine);
		for (String text : markupText.split("\r\n|\n|\r", -1)) {
			lines.add(isListItem(text) ? listItem(text, lookup) : new WorkflowTitle(text));
		}
	}

	/**
	 * Whether the line is a step of a list: it starts with "#" or "$", after "//" when disabled.
	 */
	public static boolean isListItem(String text) {
		String item = text.startsWith(DISABLED) ? text.substring(DISABLED.length()) : text;
		return item.startsWith("#") || item.startsWith("$");
	}

	public static ListItem listItem(String text, ParameterLookup lookup) {
		if (text.startsWith(DISABLED)) {
			return new CommentedListItem(listItem(text.substring(DISABLED.length()), lookup));
		}
		if (text.startsWith("$")) {
			return new ExtractedListItem(text, lookup);
		}
		return new SimpleListItem(text, lookup);
	}

	@Override
	public java.util.List<Line> lines() {
		return lines;
	}

	public java.util.List<ListItem> listItems() {
		return collectLines(ListItem.class);
	}

	/**
	 * The title of the workflow, or null when its steps have none.
	 */
	public WorkflowTitle title() {
		java.util.List<WorkflowTitle> titles = collectLines(WorkflowTitle.class);
		return titles.isEmpty() ? null : titles.get(0);
	}

	@Override
	protected void processElement(ElementProcessor processor, int actualLine, int visualOffsetOfLine) {
		processor.list(actualLine, this);
	}

	@Override
	protected void processLine(ElementProcessor processor, Line line, int visualOffsetOfLine) {
		if (line instanceof ListItem) {
			((ListItem) line).traverse(visualOffsetOfLine, processor);
		} else {
			processor.workflowTitle(visualOffsetOfLine, (WorkflowTitle) line);
		}
	}
}

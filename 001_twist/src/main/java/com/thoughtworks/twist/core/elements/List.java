package com.thoughtworks.twist.core.elements;

import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.NewLine;
import com.thoughtworks.twist.core.datatable.DefaultParameterLookup;
import com.thoughtworks.twist.core.datatable.ParameterLookup;
import com.thoughtworks.twist.core.execution.DefaultFixtures;
import com.thoughtworks.twist.core.execution.Fixtures;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.line.CommentedListItem;
import com.thoughtworks.twist.core.line.ExtractedListItem;
import com.thoughtworks.twist.core.line.Line;
import com.thoughtworks.twist.core.line.LineChangeListener;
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
		// The limit -1 keeps trailing empty lines, so the list has one line per markup line.
		// "\r\n" comes first in the pattern, so it ends one line, not two.
		for (String text : markupText.split("\r\n|\n|\r", -1)) {
			// Any line that is not a step, an empty one included, is kept as a WorkflowTitle.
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
			// Strips one "//" and wraps the step read from the rest.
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
		// The first non-step line in line order, wherever it lies among the steps.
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

	/**
	 * The fixtures the title names, which the steps bind to; none when the list has no title.
	 */
	public Fixtures fixtures() {
		WorkflowTitle title = title();
		return new DefaultFixtures(title == null ? new ArrayList<Fixture>() : title.fixtures());
	}

	/**
	 * Adds the fixture to the end of the title, or gives the list the title "Fixture:" when it has
	 * none, and tells the listener of the new text of the list's first line. False when the title
	 * names the fixture's class already.
	 */
	public boolean importFixture(Fixture fixture, LineChangeListener listener, Language language) {
		WorkflowTitle title = title();
		java.util.List<Fixture> fixtures = new ArrayList<Fixture>();
		// Checked before anything changes, so a fixture already named leaves both the lines and
		// the listener untouched.
		if (title != null && title.contains(fixture, language)) {
			return false;
		}
		if (title != null) {
			fixtures.addAll(title.fixtures());
		}
		fixtures.add(fixture);
		WorkflowTitle newTitle = new WorkflowTitle(WorkflowTitle.markupFor(fixtures));
		if (title == null) {
			// Read before the insert. The listener is told that the start line now holds the new
			// title, then a delimiter, then the old first line.
			String firstLine = lines.get(0).markupText();
			lines.add(0, newTitle);
			listener.lineChanged(actualStartLineNumber(), newTitle.markupText() + getNewLine().text() + firstLine, 0);
		} else {
			// The title keeps its place among the lines.
			lines.set(lines.indexOf(title), newTitle);
			listener.lineChanged(actualStartLineNumber(), newTitle.markupText(), 0);
		}
		return true;
	}

	/**
	 * Takes the fixture out of the title and tells the listener of the title's new text. A title
	 * keeps its last fixture.
	 */
	public void removeFixture(Fixture fixture, LineChangeListener listener) {
		WorkflowTitle title = title();
		if (title == null) {
			return;
		}
		java.util.List<Fixture> fixtures = title.fixtures();
		// A fixture the title lacks, or the title's only fixture, leaves the lines unchanged and
		// the listener is not called.
		if (!fixtures.contains(fixture) || fixtures.size() == 1) {
			return;
		}
		fixtures.remove(fixture);
		WorkflowTitle newTitle = new WorkflowTitle(WorkflowTitle.markupFor(fixtures));
		lines.set(lines.indexOf(title), newTitle);
		listener.lineChanged(actualStartLineNumber(), newTitle.markupText(), 0);
	}
}

package com.thoughtworks.twist.core.parser;

import com.thoughtworks.twist.core.ExtractedConceptsProvider;
import com.thoughtworks.twist.core.NewLine;
import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.TagElement;
import com.thoughtworks.twist.core.datatable.ParameterLookup;
import com.thoughtworks.twist.core.elements.Comment;
import com.thoughtworks.twist.core.elements.Element;
import com.thoughtworks.twist.core.elements.List;
import com.thoughtworks.twist.core.elements.MetadataElement;
import com.thoughtworks.twist.core.elements.PreconditionElement;
import com.thoughtworks.twist.core.elements.Table;
import com.thoughtworks.twist.core.elements.TableHeader;
import com.thoughtworks.twist.core.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Reads the text of a scenario or concept file into a scenario. The editor, the builder and the
 * execution runtime all read files through here, so they agree on line numbers. A line is:
 * "Tags:" and tags; "Context:" and contexts; a metadata entry ("Concept: ...", "Type: Manual"); a
 * workflow title (a line ending in ":") followed by steps ("#", "$" for a concept, "//" before
 * either when disabled), or steps without a title; a table name followed by "|" rows, the first
 * of which holds the column names; anything else is a comment or, with "h1.", a heading.
 */
public class ScenarioParser {
	/**
	 * "\r\n" comes first so a Windows line break counts as one break, not two.
	 */
	private static final String LINE_DELIMITERS = "\r\n|\n|\r";

	public Scenario parse(String text) {
		// The cast picks the constructor taking a file path. Text has no path.
		return new Scenario(text, (String) null);
	}

	public Scenario parse(File file) {
		return new Scenario(FileUtils.readText(file), file.getAbsolutePath());
	}

	/**
	 * The elements of the text, each knowing the line it starts on; dynamic parameters take their
	 * values from the lookup.
	 */
	public java.util.List<Element> parseElements(String text, NewLine newLine, ParameterLookup lookup) {
		// The limit of -1 keeps trailing empty lines, so "a\n" gives two lines and line numbers
		// match the text.
		String[] lines = text.split(LINE_DELIMITERS, -1);
		java.util.List<Element> elements = new ArrayList<Element>();
		java.util.List<String> comment = new ArrayList<String>();
		int line = 0;
		while (line < lines.length) {
			int end = endOfElement(lines, line);
			if (end == line) {
				// Consecutive comment lines are gathered into one Comment element.
				comment.add(lines[line]);
				line++;
				continue;
			}
			if (!comment.isEmpty()) {
				// The comment began comment.size() lines before the element that ends it.
				elements.add(new Comment(line - comment.size(), comment, newLine));
				comment = new ArrayList<String>();
			}
			elements.add(element(lines, line, end, newLine, lookup));
			// end is always past line here, so the loop moves on.
			line = end;
		}
		if (!comment.isEmpty()) {
			elements.add(new Comment(line - comment.size(), comment, newLine));
		}
		return elements;
	}

	/**
	 * The line after the element that starts at the line, or the line itself when a comment line
	 * is there.
	 */
	private int endOfElement(String[] lines, int line) {
		String text = lines[line];
		// Checked before metadata and steps, and element() checks in the same order. Both methods
		// must agree on which kind a line is.
		if (TagElement.isTagLine(text) || PreconditionElement.isPreconditionLine(text)) {
			return line + 1;
		}
		if (MetadataElement.isMetadataLine(text)) {
			return endOf(lines, line, METADATA);
		}
		// A step line is tested before a title, so a step ending in ":" stays a step.
		if (List.isListItem(text)) {
			return endOf(lines, line, LIST_ITEM);
		}
		// A title with no step or row under it is a comment line.
		if (isTitle(text) && line + 1 < lines.length && List.isListItem(lines[line + 1])) {
			// The steps run from the line after the title. That line is one, so the element spans
			// at least two lines.
			return endOf(lines, line + 1, LIST_ITEM);
		}
		if (isTitle(text) && line + 1 < lines.length && Table.isTableRow(lines[line + 1])) {
			return endOf(lines, line + 1, TABLE_ROW);
		}
		return line;
	}

	private Element element(String[] lines, int start, int end, NewLine newLine, ParameterLookup lookup) {
		String text = lines[start];
		if (TagElement.isTagLine(text)) {
			return new TagElement(start, text, newLine);
		}
		if (PreconditionElement.isPreconditionLine(text)) {
			return new PreconditionElement(start, text, newLine, lookup);
		}
		if (MetadataElement.isMetadataLine(text)) {
			// Consecutive metadata lines make one element.
			return new MetadataElement(start, range(lines, start, end), newLine);
		}
		if (isTitle(text) && start + 1 < end && Table.isTableRow(lines[start + 1])) {
			String name = text.trim();
			// The name drops the closing ":", and the first row gives the column names. "Users:"
			// with "|name|age|" makes table "Users" with columns name and age.
			Table table = new Table(start, new TableHeader(name.substring(0, name.length() - 1), Table.row(lines[start + 1]).cells().toArray(
					new String[0])), newLine);
			// Data rows start after the header row.
			for (int row = start + 2; row < end; row++) {
				table.addRow(Table.row(lines[row]));
			}
			return table;
		}
		StringBuilder markup = new StringBuilder();
		for (int line = start; line < end; line++) {
			// Lines are rejoined with the file's own line break, so the markup matches the text.
			markup.append(line == start ? "" : newLine.text()).append(lines[line]);
		}
		return new List(start, markup.toString(), newLine, lookup);
	}

	private static boolean isTitle(String text) {
		// A lone ":" is not a title.
		return text.trim().length() > 1 && text.trim().endsWith(":");
	}

	private interface LineKind {
		boolean matches(String text);
	}

	private static final LineKind METADATA = new LineKind() {
		public boolean matches(String text) {
			return MetadataElement.isMetadataLine(text);
		}
	};

	private static final LineKind LIST_ITEM = new LineKind() {
		public boolean matches(String text) {
			return List.isListItem(text);
		}
	};

	private static final LineKind TABLE_ROW = new LineKind() {
		public boolean matches(String text) {
			return Table.isTableRow(text);
		}
	};

	private static int endOf(String[] lines, int from, LineKind kind) {
		int end = from;
		// Stops at the first line of another kind, or at the end of the text.
		while (end < lines.length && kind.matches(lines[end])) {
			end++;
		}
		return end;
	}

	private static java.util.List<String> range(String[] lines, int start, int end) {
		java.util.List<String> range = new ArrayList<String>();
		for (int line = start; line < end; line++) {
			range.add(lines[line]);
		}
		return range;
	}

	/**
	 * The scenario of the text, its concept steps read from the concept files the provider finds.
	 */
	public Scenario parse(String text, ExtractedConceptsProvider provider) {
		Scenario scenario = parse(text);
		// Concept steps are resolved only after the whole scenario is parsed.
		scenario.resolveExtractedConcepts(provider);
		return scenario;
	}

	/**
	 * The scenario of the file, its concept steps read from the concept files the provider finds.
	 */
	public Scenario parse(File file, ExtractedConceptsProvider provider) {
		Scenario scenario = parse(file);
		// As for text, but the scenario keeps the file's absolute path.
		scenario.resolveExtractedConcepts(provider);
		return scenario;
	}
}

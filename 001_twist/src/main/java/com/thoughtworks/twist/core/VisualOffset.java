package com.thoughtworks.twist.core;

import com.thoughtworks.twist.core.line.Line;

import java.util.List;

/**
 * An offset in the text the editor shows, where markup is hidden and parameters show their values.
 * The lines are all the lines of the scenario, one per line of the file; a line's shown text may
 * span several visual lines (joined by the scenario's delimiter).
 */
public class VisualOffset {
	private final int offset;
	private final List<? extends Line> lines;
	private final NewLine newLine;

	public VisualOffset(int offset, List<? extends Line> lines, NewLine newLine) {
		this.offset = offset;
		this.lines = lines;
		this.newLine = newLine;
	}

	public int offset() {
		return offset;
	}

	public boolean isBefore(VisualOffset other) {
		// Compares only the offsets; it does not check that both are over the same lines.
		return offset < other.offset;
	}

	public boolean isOnSameLine(VisualOffset other) {
		return toLineNumber() == other.toLineNumber();
	}

	/**
	 * Both ends count as within.
	 */
	public boolean isWithinOrAtBoundary(int start, int end) {
		// For start 3 and end 7, offsets 3 through 7 are within.
		return start <= offset && offset <= end;
	}

	/**
	 * The 0-based visual line the offset is on; an offset before the text (the -1 that the editor
	 * styles a whole scenario from) is on the first line.
	 */
	public int toLineNumber() {
		int line = indexOfLine();
		int visualLines = 0;
		for (int i = 0; i < line; i++) {
			// Each earlier line adds its inner delimiters plus the one that ends it. For lines "a"
			// and "b\nc" with delimiter "\n", offset 4 is on "c": 0 + 1 for the first line, plus 1
			// for "b\n", gives 2.
			visualLines += count(lines.get(i).text()) + 1;
		}
		// Math.max keeps the substring end at 0 for the offset -1, which would otherwise throw.
		return visualLines + count(lines.get(line).text().substring(0, Math.max(0, offset - startOf(line))));
	}

	/**
	 * The offset at the end of the visual line this offset is on, before its delimiter.
	 */
	public VisualOffset endOfLine() {
		int line = indexOfLine();
		int start = startOf(line);
		String text = lines.get(line).text();
		int end = text.indexOf(newLine.text(), offset - start);
		return new VisualOffset(start + (end < 0 ? text.length() : end), lines, newLine);
	}

	/**
	 * The same place in the file's text. Hidden markup just before the offset is passed over, so the
	 * start of a list item maps to the position after its "#".
	 */
	public ActualOffset toActualOffset() {
		int line = indexOfLine();
		int actualStart = 0;
		for (int i = 0; i < line; i++) {
			// The file holds each earlier line's markup and one delimiter after it, so shown and
			// hidden lengths differ only inside the line.
			actualStart += lines.get(i).markupLength() + newLine.text().length();
		}
		return new ActualOffset(actualStart + lines.get(line).toMarkupOffset(offset - startOf(line)), lines, newLine);
	}

	/**
	 * The line whose shown text holds the offset; an offset at the end of a line belongs to that
	 * line, and one past the end of the text to the last line.
	 */
	private int indexOfLine() {
		int start = 0;
		int line = 0;
		while (line < lines.size() - 1 && offset > start + lines.get(line).length()) {
			start += lines.get(line).length() + newLine.text().length();
			line++;
		}
		return line;
	}

	private int startOf(int line) {
		int start = 0;
		for (int i = 0; i < line; i++) {
			start += lines.get(i).length() + newLine.text().length();
		}
		return start;
	}

	private int count(String text) {
		int count = 0;
		// Steps by the delimiter's length, so a two-character delimiter is counted once and
		// matches never overlap.
		for (int at = text.indexOf(newLine.text()); at >= 0; at = text.indexOf(newLine.text(), at + newLine.text().length())) {
			count++;
		}
		return count;
	}
}

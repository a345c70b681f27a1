package com.thoughtworks.twist.core;

import com.thoughtworks.twist.core.line.Line;

import java.util.List;

/**
 * An offset in the text of the scenario file, markup included. The lines are all the lines of the
 * scenario, one per line of the file.
 */
public class ActualOffset {
	private final int offset;
	private final List<? extends Line> lines;
	private final NewLine newLine;

	public ActualOffset(int offset, List<? extends Line> lines, NewLine newLine) {
		this.offset = offset;
		this.lines = lines;
		this.newLine = newLine;
	}

	public int offset() {
		return offset;
	}

	/**
	 * The 0-based line of the file the offset is on; an offset at the end of a line belongs to that
	 * line.
	 */
	public int toLineNumber() {
		int start = 0;
		int line = 0;
		while (line < lines.size() - 1 && offset > start + lines.get(line).markupLength()) {
			start += lines.get(line).markupLength() + newLine.text().length();
			line++;
		}
		return line;
	}

	public Line line() {
		return lines.get(toLineNumber());
	}

	public ActualOffset startOfLine() {
		return new ActualOffset(startOf(toLineNumber()), lines, newLine);
	}

	/**
	 * The end of the line's markup, before its delimiter.
	 */
	public ActualOffset endOfLine() {
		int line = toLineNumber();
		return new ActualOffset(startOf(line) + lines.get(line).markupLength(), lines, newLine);
	}

	/**
	 * Sums the markup of the earlier lines plus one delimiter after each.
	 */
	private int startOf(int line) {
		int start = 0;
		for (int i = 0; i < line; i++) {
			start += lines.get(i).markupLength() + newLine.text().length();
		}
		return start;
	}
}

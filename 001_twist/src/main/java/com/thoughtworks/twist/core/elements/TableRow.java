package com.thoughtworks.twist.core.elements;

import com.thoughtworks.twist.core.line.ExecutableLine;
import com.thoughtworks.twist.core.line.Line;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One row of a business-rules table, written "|cell|cell|". The column line of a table is a row
 * too. A run executes each row of values.
 */
public class TableRow extends Line implements ExecutableLine {
	static final String SEPARATOR = "|";
	private final java.util.List<String> cells;

	public TableRow(String[] cells) {
		// Copied, so the row does not share the caller's array.
		this.cells = new ArrayList<String>(Arrays.asList(cells));
	}

	/**
	 * A row of empty cells.
	 */
	public static TableRow blankTableRow(int columns) {
		String[] cells = new String[columns];
		// Filled with "" so that markupText writes empty cells, not "null": three columns give
		// "||||".
		Arrays.fill(cells, "");
		return new TableRow(cells);
	}

	/**
	 * Reads "|a| b |c|" into the trimmed cells a, b and c.
	 */
	static TableRow parse(String markup) {
		String text = markup.trim();
		// At most one bar is removed at each end; any further bars make empty cells.
		if (text.startsWith(SEPARATOR)) {
			text = text.substring(1);
		}
		if (text.endsWith(SEPARATOR)) {
			text = text.substring(0, text.length() - 1);
		}
		// Limit -1 keeps trailing empty cells: "|a||" becomes "a|" and splits into "a" and "",
		// where a plain split would drop the empty cell.
		String[] cells = text.split("\\|", -1);
		for (int i = 0; i < cells.length; i++) {
			cells[i] = cells[i].trim();
		}
		return new TableRow(cells);
	}

	public java.util.List<String> cells() {
		return cells;
	}

	public String getTextAt(int column) {
		return cells.get(column);
	}

	@Override
	public String text() {
		return markupText();
	}

	@Override
	public String markupText() {
		StringBuilder text = new StringBuilder(SEPARATOR);
		for (String cell : cells) {
			text.append(cell).append(SEPARATOR);
		}
		return text.toString();
	}
}

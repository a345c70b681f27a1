package com.thoughtworks.twist.core.elements;

import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.NewLine;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.line.LineAction;
import com.thoughtworks.twist.core.line.Line;
import com.thoughtworks.twist.core.reference.SimpleNameClassReference;

import java.util.ArrayList;

/**
 * A business-rules table: a line naming the table ("Discount Rules:"), a line of columns
 * ("|amount|discount?|") and a row of cells per line. The table name names its fixture.
 */
public class Table extends Element {
	private TableHeader header;
	private final java.util.List<TableRow> rows = new ArrayList<TableRow>();

	public Table(int startLine, TableHeader header, NewLine newLine) {
		super(startLine, newLine);
		this.header = header;
	}

	/**
	 * Whether the markup line can be part of a table.
	 */
	public static boolean isTableRow(String text) {
		// Trimmed first, so an indented "|" line still counts as a table line.
		return text.trim().startsWith(TableRow.SEPARATOR);
	}

	/**
	 * Reads the cells of a row written "|a|b|".
	 */
	public static TableRow row(String markup) {
		return TableRow.parse(markup);
	}

	public void addRow(TableRow row) {
		rows.add(row);
	}

	@Override
	public java.util.List<Line> lines() {
		java.util.List<Line> lines = new ArrayList<Line>();
		// Built from the header on each call: the name line, then the columns line, then the rows.
		lines.add(new TableNameLine(header.nameMarkup()));
		lines.add(new TableRow(header.getColumns().toArray(new String[0])));
		lines.addAll(rows);
		return lines;
	}

	@Override
	protected void processElement(ElementProcessor processor, int actualLine, int visualOffsetOfLine) {
		// Reports where the table starts, whichever of its lines is being processed.
		processor.table(visualStartOffset(actualLine, visualOffsetOfLine), this);
	}

	@Override
	protected void processLine(ElementProcessor processor, Line line, int visualOffsetOfLine) {
	}

	public TableHeader getHeader() {
		return header;
	}

	public java.util.List<String> header() {
		return header.getColumns();
	}

	public String getTableName() {
		return header.getTablename();
	}

	public Fixture asFixture() {
		return new Fixture(getTableName());
	}

	/**
	 * Tells the action of the table's fixture class: a table refers to it from any of its lines and
	 * offsets.
	 */
	public void navigateToCode(Language language, int actualLine, int offset, LineAction action) {
		action.forClass(new SimpleNameClassReference(asFixture().toClassNameIn(language)));
	}

	public java.util.List<TableRow> getRows() {
		return rows;
	}

	public int rowCount() {
		return rows.size();
	}

	public boolean hasBeenRenamed(Table other) {
		return !getTableName().equals(other.getTableName());
	}

	/**
	 * A table with the same name, columns and cells, which can be changed apart from this one.
	 */
	public Table makeCopy() {
		// New header and row objects, so that modify or updateCell on the copy leaves this table
		// alone.
		Table copy = new Table(actualStartLineNumber(), new TableHeader(getTableName(), header().toArray(new String[0])), getNewLine());
		for (TableRow row : rows) {
			copy.addRow(new TableRow(row.cells().toArray(new String[0])));
		}
		return copy;
	}

	/**
	 * Gives the table the columns, in their order: a column it already has keeps its cells, a new
	 * column gets its default value in each row.
	 */
	public void modify(String[] columns, String[] defaultValues) {
		java.util.List<String> oldColumns = header();
		java.util.List<TableRow> newRows = new ArrayList<TableRow>();
		for (TableRow row : rows) {
			String[] cells = new String[columns.length];
			for (int i = 0; i < columns.length; i++) {
				int old = oldColumns.indexOf(columns[i]);
				// Columns are matched by name. A new column, or a row with fewer cells than the
				// old header, takes the default; defaultValues needs an entry for every column.
				cells[i] = old >= 0 && old < row.cells().size() ? row.getTextAt(old) : defaultValues[i];
			}
			newRows.add(new TableRow(cells));
		}
		// Replaced only after the rows are rebuilt, since oldColumns comes from the old header.
		header = new TableHeader(getTableName(), columns);
		rows.clear();
		rows.addAll(newRows);
	}

	/**
	 * The line that names the table.
	 */
	private static class TableNameLine extends Line {
		private final String text;

		TableNameLine(String text) {
			this.text = text;
		}

		@Override
		public String text() {
			return text;
		}

		@Override
		public String markupText() {
			return text;
		}
	}

	/**
	 * Gives a cell of the row with the number (counted from 1) the value. The table holds a new
	 * row in its place, which is returned, and the listener gets that row's markup for its line,
	 * with the caret after the cell.
	 */
	public TableRow updateCell(TableRow row, int rowNumber, int column, String value,
			com.thoughtworks.twist.core.line.LineChangeListener listener) {
		String[] cells = row.cells().toArray(new String[0]);
		// column counts from 0 and must be within the row's cells.
		cells[column] = value;
		TableRow updated = new TableRow(cells);
		// rowNumber counts from 1, so row 1 is rows[0].
		rows.set(rowNumber - 1, updated);
		// The caret ends up after the new value. In "|a|bc|", setting column 1 to "xy" gives 1 +
		// (1 + 1) + 2 = 5, just after "|a|xy".
		int caretOffset = TableRow.SEPARATOR.length();
		for (int i = 0; i < column; i++) {
			caretOffset += cells[i].length() + TableRow.SEPARATOR.length();
		}
		caretOffset += value.length();
		// The name line and the column line come before the first row.
		listener.lineChanged(actualStartLineNumber() + 1 + rowNumber, updated.markupText(), caretOffset);
		return updated;
	}
}

package com.thoughtworks.twist.eclipse.core.editor.table;

import com.thoughtworks.twist.core.elements.TableRow;

/**
 * A row of a rules table as its viewer holds it: the row number (counted from 1) and the row,
 * which an edited cell replaces. Rows are equal when their numbers are, so the viewer finds a row
 * again after its cells change.
 */
public class TableRowModel {
	private final int rowNumber;
	public TableRow row;

	public TableRowModel(int rowNumber, TableRow row) {
		this.rowNumber = rowNumber;
		this.row = row;
	}

	public int rowNumber() {
		return rowNumber;
	}

	/**
	 * Replacing the row leaves equality and the hash unchanged, since both use only the row
	 * number.
	 */
	public void updateRow(TableRow row) {
		this.row = row;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof TableRowModel && ((TableRowModel) other).rowNumber == rowNumber;
	}

	@Override
	public int hashCode() {
		// Matches equals(): both use the row number alone.
		return rowNumber;
	}
}

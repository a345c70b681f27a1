/*
 * Holds the data table widget's columns and rows. Each TableRow carries one value per parameter
 * column, which is one fewer than columns.size(). A row value therefore sits one position left of
 * its column index, as deleteColumn shows by removing indexOfColumn - 1. Rows become
 * DataTableLookup objects for selections and a DataTable for saving; both pair
 * columns.parameterNames() with row.values() by position. setColumns must be called before any
 * method that reads columns.
 */
package com.thoughtworks.twist.eclipse.ui.editor.datatable;

import com.thoughtworks.twist.core.TableRowSelection;
import com.thoughtworks.twist.core.datatable.DataTable;
import com.thoughtworks.twist.core.datatable.DataTableLookup;
import com.thoughtworks.twist.core.datatable.DefaultParameterLookup;
import com.thoughtworks.twist.core.datatable.ParameterLookup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class DataTableWidgetModel {

	/**
	 * List order is display order, and the widget treats these indices as SWT item indices.
	 */
	public List<TableRow> rows = new ArrayList<TableRow>();

	private Columns columns;

	public TableRow[] getRows() {
		return rows.toArray(new TableRow[rows.size()]);
	}

	public void addRow(String[] strings) {
		// Copies the array into a growable list so that columns can later be added to or removed
		// from the row.
		rows.add(new TableRow(new ArrayList<String>(Arrays.asList(strings))));
	}

	public void addRow(TableRow row) {
		rows.add(row);
	}

	public void removeSelectedRow(int index) {
		rows.remove(index);
	}

	/**
	 * Fills columns.size() - 1 empty values. With 3 rows, index 3 and index 7 both append, while
	 * index 1 inserts before the current second row.
	 */
	public void addEmptyRow(int index) {
		List<String> row = new ArrayList<String>();
		for (int i = 0; i < columns.size() - 1; i++)
			row.add("");
		TableRow tableRow = new TableRow(row);
		if (index > rows.size())
			rows.add(tableRow);
		else
			rows.add(index, tableRow);
	}

	/**
	 * Adds each row flagged for execution, with its position and a lookup of its values.
	 */
	public TableRowSelection getSelectedRows() {
		TableRowSelection selectedRows = new TableRowSelection();
		for (TableRow row : rows) {
			if (row.isSelected()) {
				DataTableLookup lookup = asParameterLookup(row, rows.indexOf(row));
				selectedRows.addRowToSelection(rows.indexOf(row), lookup);
			}
		}
		return selectedRows;
	}

	public TableRowSelection getAllRows() {
		TableRowSelection selectedRows = new TableRowSelection();
		for (TableRow row : rows) {
			DataTableLookup lookup = asParameterLookup(row, rows.indexOf(row));
			selectedRows.addRowToSelection(rows.indexOf(row), lookup);
		}
		return selectedRows;
	}

	private DataTableLookup asParameterLookup(TableRow row, int position) {
		// Names and values are matched by position, so row.values() must be in parameter-name
		// order.
		return DataTableLookup.newInstance(Arrays.asList(columns.parameterNames().toArray(new String[0])), Arrays.asList(row.values()), position);
	}

	public void setColumns(String[] strings) {
		columns = new Columns(strings);
	}

	public int columnIndexOf(String property) {
		return columns.indexOf(property);
	}

	public List<String> allColumns() {
		return columns.all();
	}

	/**
	 * A negative row, as SWT reports when nothing is selected, gets a DefaultParameterLookup.
	 */
	public ParameterLookup getLookUp(int selectedRow) {
		if (selectedRow >= 0)
			return asParameterLookup(rows.get(selectedRow), selectedRow);
		else
			return new DefaultParameterLookup();
	}

	public DataTable asDataTable() {
		DataTable dataTable = new DataTable(columns.parameterNames());
		for (TableRow tableRow : getRows()) {
			dataTable.addRow(Arrays.asList(tableRow.values()));
		}
		return dataTable;
	}

	public int rowNumber(TableRow row) {
		return rows.indexOf(row);
	}

	public int rowCount() {
		return rows.size();
	}

	/**
	 * Example: with columns [checkbox, a, b], deleting b finds index 2, removes value 1 from each
	 * row, then drops the column and returns 2.
	 */
	public int deleteColumn(String selectedColumn) {
		int indexOfColumn = columns.indexOf(selectedColumn);
		for (TableRow tableRow : getRows()) {
			tableRow.removeValue(indexOfColumn - 1);
		}
		columns.delete(selectedColumn);
		return indexOfColumn;
	}

	public String getFirstRowValueForSelectedColumn(String selectedColumn) {
		int indexOfColumn = columns.indexOf(selectedColumn);
		return rows.get(0).get(indexOfColumn);
	}

	/**
	 * Every existing row gets the same value for the new column.
	 */
	public void addColumn(String paramName, String paramValue) {
		columns.addColumn(paramName);
		for (TableRow tableRow : getRows()) {
			tableRow.addValueForNewColumn(paramValue);
		}
	}

	public String getFirstRowValueForColumn(String selectedColumn) {
		int indexOfColumn = columns.indexOf(selectedColumn);
		return rows.get(0).get(indexOfColumn);
	}

	/**
	 * Exact, case-sensitive comparison against the current parameter names.
	 */
	public boolean isDuplicateName(String name) {
		for (String parameterName : columns.parameterNames()) {
			if (parameterName.equals(name))
				return true;
		}
		return false;
	}

	public void renameColumn(String selectedColumn, String paramName) {
		columns.rename(selectedColumn, paramName);
	}

	public TableRow getRowAt(int itemIndex) {
		return rows.get(itemIndex);
	}

	public int getNumberOfRows() {
		return rows.size();
	}

}

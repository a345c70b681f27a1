/*
 * Keeps the ordered column names of a data table, starting with Execute?, plus a name-to-position
 * map filled at construction. Parameter names are every entry after the first. Columns can be
 * appended, removed by name or renamed in place.
 */
package com.thoughtworks.twist.eclipse.ui.editor.datatable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Columns {
	List<String> columns = new ArrayList<String>();
	Map<String, Integer> indexMap = new HashMap<String, Integer>();
	static final String EXECUTE = "Execute?";

	Columns(String[] columns) {
		this.columns = new ArrayList<String>();
		this.columns.add(EXECUTE);
		this.columns.addAll(Arrays.asList(columns));
		markIndices();
	}

	private void markIndices() {
		int i = 0;
		// Positions follow list order, so Execute? maps to 0 and the first given name to 1; a
		// repeated name keeps its last position.
		for (String col : columns)
			indexMap.put(col, i++);
	}

	public List<String> all() {
		// Returns the live list, so changes made by callers alter these columns.
		return columns;
	}

	public int indexOf(String property) {
		return columns.indexOf(property);
	}

	public int size() {
		return columns.size();
	}

	public List<String> parameterNames() {
		ArrayList<String> allCols = new ArrayList<String>(columns);
		// Drops position 0, the Execute? entry added by the constructor, from a copy, leaving the
		// stored list untouched.
		allCols.remove(0);
		return allCols;
	}

	public void delete(String selectedColumn) {
		columns.remove(selectedColumn);
		indexMap.remove(selectedColumn);
	}

	public void addColumn(String paramName) {
		columns.add(paramName);
		// The new name's map position is the map's size before the name is inserted.
		int index = indexMap.size();
		indexMap.put(paramName, index);
	}

	public void rename(String selectedColumn, String paramName) {
		// selectedColumn must be present: otherwise indexOf gives -1 and remove(-1) throws
		// IndexOutOfBoundsException.
		int columnIndex = columns.indexOf(selectedColumn);
		columns.remove(columnIndex);
		columns.add(columnIndex, paramName);
	}
}

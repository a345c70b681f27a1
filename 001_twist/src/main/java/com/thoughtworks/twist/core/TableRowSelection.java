package com.thoughtworks.twist.core;

import com.thoughtworks.twist.core.datatable.ParameterLookup;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The data table rows chosen for a run of a table-driven scenario, each with the lookup that gives
 * its values, in row order.
 */
public class TableRowSelection implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * A TreeMap keeps the indices sorted, so iteration is in row order whatever order the rows
	 * were added in.
	 */
	private final Map<Integer, ParameterLookup> rows = new TreeMap<Integer, ParameterLookup>();

	/**
	 * Selecting a row again replaces its lookup.
	 */
	public void addRowToSelection(int rowIndex, ParameterLookup lookup) {
		rows.put(rowIndex, lookup);
	}

	/**
	 * Null when the row is not selected.
	 */
	public ParameterLookup getRowWithIndex(int rowIndex) {
		return rows.get(rowIndex);
	}

	public Set<Integer> getSelectedRowIndices() {
		// This is a live view of the map, so removing an index here also removes that row from the
		// selection.
		return rows.keySet();
	}

	public boolean hasNoSelection() {
		return rows.isEmpty();
	}

	public int numberOfSelectedRows() {
		return rows.size();
	}
}

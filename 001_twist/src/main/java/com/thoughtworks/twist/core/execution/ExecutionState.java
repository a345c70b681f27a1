package com.thoughtworks.twist.core.execution;

/**
 * Where a run is within the scenario it executes: the index of the table whose rows run now,
 * counted from 0 in the order the tables appear, -1 before the first table.
 */
public class ExecutionState {
	private int currentTableIndex = -1;

	/**
	 * Moves on to the scenario's next table.
	 */
	public void nextTable() {
		// The first call moves from -1 to 0, so it has to come before the first row of each table
		// runs.
		currentTableIndex++;
	}

	public int currentTableIndex() {
		return currentTableIndex;
	}
}

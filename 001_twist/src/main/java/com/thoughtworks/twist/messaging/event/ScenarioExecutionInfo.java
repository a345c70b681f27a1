package com.thoughtworks.twist.messaging.event;

import java.io.Serializable;

/**
 * Sent when a scenario starts: its full path and, for a table-driven scenario, the data table row
 * it runs with. Each row of a table-driven scenario is a run of its own.
 */
public class ScenarioExecutionInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * -1 can never be a row, as rows count from 0.
	 */
	private static final int NO_ROW = -1;

	/**
	 * No scenario, before the first one starts.
	 */
	public static final ScenarioExecutionInfo NONE = new ScenarioExecutionInfo("", NO_ROW);

	private final String fullScenarioPath;
	private final int rowIndex;

	/**
	 * The row is -1 for a scenario that is not table-driven.
	 */
	public ScenarioExecutionInfo(String fullScenarioPath, int rowIndex) {
		this.fullScenarioPath = fullScenarioPath;
		this.rowIndex = rowIndex;
	}

	public String getFullScenarioPath() {
		return fullScenarioPath;
	}

	/**
	 * The data table row, from 0; -1 when the scenario is not table-driven.
	 */
	public int rowIndex() {
		return rowIndex;
	}

	public boolean isTableDrivenScenario() {
		return rowIndex != NO_ROW;
	}

	/**
	 * True for another run, or another row, of the same scenario file.
	 */
	public boolean isSameScenario(ScenarioExecutionInfo other) {
		// Only the path is compared, so rows 0 and 1 of one file are the same scenario. other must
		// not be null.
		return fullScenarioPath.equals(other.fullScenarioPath);
	}

	@Override
	public String toString() {
		return isTableDrivenScenario() ? fullScenarioPath + " row " + rowIndex : fullScenarioPath;
	}
}

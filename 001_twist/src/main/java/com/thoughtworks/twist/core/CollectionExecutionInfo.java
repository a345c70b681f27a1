package com.thoughtworks.twist.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Sent when a run starts: the names of the scenarios it will execute, in order.
 */
public class CollectionExecutionInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final List<String> scenarioNames;

	public CollectionExecutionInfo(List<String> scenarioNames) {
		// Copied, so later changes to the caller's list do not change what this run reports.
		this.scenarioNames = new ArrayList<String>(scenarioNames);
	}

	public List<String> getScenarioNames() {
		return scenarioNames;
	}

	public int getNumberOfScenariosInCollection() {
		return scenarioNames.size();
	}
}

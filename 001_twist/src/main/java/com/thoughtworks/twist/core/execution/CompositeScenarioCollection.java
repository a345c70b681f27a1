package com.thoughtworks.twist.core.execution;

import com.thoughtworks.twist.core.Scenario;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Several scenario files in the given order, each run as ScenarioCollectionFactory decides: once,
 * or once for each row of its data table.
 */
public class CompositeScenarioCollection implements ScenarioCollection {
	private static final long serialVersionUID = 1L;

	private final File[] files;

	public CompositeScenarioCollection(File[] files) {
		// Cloned so later changes to the caller's array do not change the collection.
		this.files = files.clone();
	}

	public List<Scenario> scenarios() {
		List<Scenario> scenarios = new ArrayList<Scenario>();
		for (File file : files) {
			// Scenarios follow the order of the array, and those of one file stay together.
			scenarios.addAll(ScenarioCollectionFactory.scenarioCollectionFor(file).scenarios());
		}
		return scenarios;
	}
}

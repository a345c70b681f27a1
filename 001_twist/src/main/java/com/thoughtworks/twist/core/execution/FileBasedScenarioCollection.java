package com.thoughtworks.twist.core.execution;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.parser.ScenarioParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Scenario files each run once, without a data table row.
 */
public class FileBasedScenarioCollection implements ScenarioCollection {
	private static final long serialVersionUID = 1L;

	private final File[] files;

	public FileBasedScenarioCollection(File[] files) {
		this.files = files.clone();
	}

	public List<Scenario> scenarios() {
		List<Scenario> scenarios = new ArrayList<Scenario>();
		for (File file : files) {
			// A new parser for each file; one scenario for each file, in the order of the array.
			scenarios.add(new ScenarioParser().parse(file));
		}
		return scenarios;
	}
}

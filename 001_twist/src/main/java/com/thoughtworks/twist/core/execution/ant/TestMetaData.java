package com.thoughtworks.twist.core.execution.ant;

import java.io.File;

/**
 * What a run outside the IDE was asked to do: the scenario folder, the tag filter and a
 * description of the run; the report's summary shows them.
 */
public class TestMetaData {
	private final File scenarioDir;
	private final String tags;
	private final String description;

	public TestMetaData(File scenarioDir, String tags, String description) {
		this.scenarioDir = scenarioDir;
		// Null or blank tags become "", as in ScenarioExecutorAntMain.
		this.tags = tags == null ? "" : tags.trim();
		this.description = description == null ? "" : description.trim();
	}

	public File scenarioDir() {
		return scenarioDir;
	}

	public String tags() {
		return tags;
	}

	public String description() {
		return description;
	}

	/**
	 * The scenario files in the folder and below it.
	 */
	public int scenarioCount() {
		// Every .scn file counts, including manual and filtered-out ones, so this can exceed the
		// number that ran. The folder is read again on each call.
		return count(scenarioDir);
	}

	private static int count(File dir) {
		File[] files = dir.listFiles();
		int count = 0;
		// A missing or unreadable folder counts 0.
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory()) {
				count += count(files[i]);
			} else if (files[i].getName().endsWith(".scn")) {
				count++;
			}
		}
		return count;
	}
}

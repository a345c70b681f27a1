package com.thoughtworks.twist.core.execution.report;

import com.thoughtworks.twist.core.execution.ant.TestMetaData;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of each scenario of a run, in the order they ended, against the number of
 * scenarios there are (in the project, or in the folder a run outside the IDE was given).
 */
public class TestResults {

	/**
	 * How a scenario, or one of its steps, ended; a later, worse status replaces a better one.
	 */
	public enum Status {
		/**
		 * The order is the ranking: worst compares ordinals, so reordering changes which status
		 * wins.
		 */
		PASSED, FAILED, ERROR;

		public Status worst(Status other) {
			return other.ordinal() > ordinal() ? other : this;
		}

		public String cssClass() {
			return this == PASSED ? "pass" : this == FAILED ? "fail" : "error";
		}
	}

	/**
	 * One scenario run: a whole scenario, or one data table row of it.
	 */
	public static class Result {
		public final String name;
		public final String page;
		public final Status status;
		public final long millis;

		public Result(String name, String page, Status status, long millis) {
			this.name = name;
			this.page = page;
			this.status = status;
			this.millis = millis;
		}
	}

	private final int scenarioCount;
	private final TestMetaData metaData;
	private final List<Result> results = new ArrayList<Result>();

	public TestResults(int scenarioCount) {
		this.scenarioCount = scenarioCount;
		// A null metaData marks a run from the IDE, whose summary leaves out folder, tags and
		// description.
		this.metaData = null;
	}

	public TestResults(TestMetaData metaData) {
		this.scenarioCount = metaData.scenarioCount();
		this.metaData = metaData;
	}

	public void add(Result result) {
		results.add(result);
	}

	public List<Result> results() {
		// This returns the live list, not a copy, so callers see results added later.
		return results;
	}

	public int count(Status status) {
		int count = 0;
		for (Result result : results) {
			if (result.status == status)
				count++;
		}
		return count;
	}

	public int scenarioCount() {
		return scenarioCount;
	}

	/**
	 * Null for a run from the IDE.
	 */
	public TestMetaData metaData() {
		return metaData;
	}
}

/*
 * Pairs a suite execution result with the time this record was created. The display string is that
 * creation time in Date's default toString form.
 */
package com.thoughtworks.twist.eclipse.core;

import com.thoughtworks.twist.eclipse.ui.views.execution.SuiteExecutionResult;

import java.util.Date;

public class ScenarioExecutionHistory {

	private final SuiteExecutionResult suiteResult;
	private Date date;

	public ScenarioExecutionHistory(SuiteExecutionResult suiteResult) {
		this.suiteResult = suiteResult;
		date = new Date();
	}

	public SuiteExecutionResult getSuiteResult() {
		return suiteResult;
	}

	public String getDisplayString() {
		return date.toString();
	}

}

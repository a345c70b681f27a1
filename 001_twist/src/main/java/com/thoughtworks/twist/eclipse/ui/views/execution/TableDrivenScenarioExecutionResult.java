/*
 * Reduces one table-driven scenario's row results to a single status and a representative result.
 */
package com.thoughtworks.twist.eclipse.ui.views.execution;

import org.eclipse.core.resources.IProject;

public class TableDrivenScenarioExecutionResult extends SuiteResults {
		
	public TableDrivenScenarioExecutionResult(IProject project) {
		super(project);
	}

	public ExecutionStatus overallStatus() {
		// The first failing row wins at once; otherwise the last error row's status counts, and
		// otherwise PASS. Rows PASS, ERROR and FAIL give FAIL.
		ExecutionStatus status = ExecutionStatus.PASS;
		for (TestResult result : results) {
			if (result.isError()) {
				status = result.status();
			} else if (result.isFailed()) {
				return result.status();
			}
		}
		return status;
	}

	public TestResult overallTestResult() {
		// Needs at least one row, and row 0 is the fallback. Every error or failed row then gets
		// addToProblem called with the chosen result.
		TestResult answer = results.get(0);
		for (TestResult result : results) {
			if (result.isError()) {
				answer = result;
			} else if (result.isFailed()) {
				return updateResultWithAllProblems(result);
			}
		}
		return updateResultWithAllProblems(answer);
	}

	private TestResult updateResultWithAllProblems(TestResult result) {
		for (TestResult testResult : results) {
			if (testResult.isError() || testResult.isFailed()) {
				testResult.addToProblem(result);
			}
		}
		return result;
	}
}

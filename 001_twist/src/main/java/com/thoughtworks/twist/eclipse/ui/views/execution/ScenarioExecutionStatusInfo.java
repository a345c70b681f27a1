/*
 * Holds one scenario run's status, which starts at INIT and moves only through ExecutionStatus
 * transition methods. It also keeps the ErrorInfo of each failure and error. updateExecutionStatus
 * counts the scenario into a suite result.
 */
package com.thoughtworks.twist.eclipse.ui.views.execution;

import com.thoughtworks.twist.core.execution.ErrorInfo;

import java.util.ArrayList;
import java.util.List;

public class ScenarioExecutionStatusInfo {
    private ExecutionStatus status;
    private List<ErrorInfo> errors = new ArrayList<ErrorInfo>();
    private List<ErrorInfo> failures = new ArrayList<ErrorInfo>();

    public ScenarioExecutionStatusInfo() {
        status = ExecutionStatus.INIT;
    }
    
    public boolean isError() {
        if (status == ExecutionStatus.ERROR)
            return true;
        return false;
    }

    
    /**
     * The next status is whatever the current status's error transition returns.
     */
    public void error() {
        status = status.error();
    }

    public boolean isFailure() {
        if (status == ExecutionStatus.FAIL)
            return true;
        return false;
    }

    public void failure() {
    	status = status.fail();
    }


    public void updateExecutionStatus(SuiteExecutionResult suiteResult) {
    	// Passes this status so the suite counts one executed scenario and merges the status.
    	suiteResult.updateStatusAndIncrementScenarioCount(status);
    }

    public void pass() {
        status = status.pass();
    }

    public void abort() {
        status = status.abort();
    }

    public ExecutionStatus status() {
        return status;
    }

    /**
     * The text is ignored; only the info is kept.
     */
    public void fail(String text, ErrorInfo info) {
        failures.add(info);
        failure();
    }

    public void error(String text, ErrorInfo info) {
        errors.add(info);
        error();
    }

	public List<ErrorInfo> problems() {
		// Builds a new list on each call, with failures before errors.
		List<ErrorInfo> problems = new ArrayList<ErrorInfo>();
		problems.addAll(failures);
		problems.addAll(errors);
		return problems;
	}
}

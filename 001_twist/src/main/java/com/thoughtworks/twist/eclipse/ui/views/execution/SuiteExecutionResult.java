/*
 * Aggregates one suite run: an overall status, counters for executed, failed and error scenarios,
 * a result list and groups of table-driven rows. The result list is preseeded with an INIT entry
 * for every scenario name. Later results replace these entries by name, so the table's order stays
 * fixed. A scenario's status is merged into the overall status through mergeInto, and that status
 * picks which counter to increment.
 */
package com.thoughtworks.twist.eclipse.ui.views.execution;

import com.thoughtworks.twist.core.CollectionExecutionInfo;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;

public class SuiteExecutionResult implements IExecutionProgress {
    private ExecutionStatus status;
    private int maxScenarios;
    private int executedScenarios;
    private int failedScenarios;
    private int errorScenarios;

    private SuiteResults executionResults;
    
    /**
     * One group per table-driven scenario; the last group is the one being filled.
     */
    private List<TableDrivenScenarioExecutionResult> tableDrivenExecutionResults = new ArrayList<TableDrivenScenarioExecutionResult>();

	private final IProject project;

	private final CollectionExecutionInfo scenariosInfo;

    public SuiteExecutionResult(IProject project, CollectionExecutionInfo scenariosInfo) {
    	this.project = project;
    	this.scenariosInfo = scenariosInfo;
        status = ExecutionStatus.INIT;
        // The total is fixed at construction and is the divisor for progressRatio.
        maxScenarios = scenariosInfo.getNumberOfScenariosInCollection();
        executionResults = suiteExecutionResults(project);
        tableDrivenExecutionResults = new ArrayList<TableDrivenScenarioExecutionResult>();
    }

    /**
     * Creates one placeholder per scenario name so every scenario is listed before it runs.
     */
    private SuiteResults suiteExecutionResults(IProject project) {
    	SuiteResults  executionResultsForSuite = new SuiteResults(project);
        for(String scenarioName : scenariosInfo.getScenarioNames()) {
        	executionResultsForSuite.add(new TestResult(scenarioName, new ScenarioExecutionStatusInfo()));
        }
        return executionResultsForSuite;
    }

	public SuiteResults getExecutionResults() {
		// Adds each table-driven overall result not already in the list, checked with contains.
		for (TableDrivenScenarioExecutionResult tdsExecResult : tableDrivenExecutionResults) {
			TestResult overallTestResult = tdsExecResult.overallTestResult();
			if (!executionResults.contains(overallTestResult))
				executionResults.add(overallTestResult);
		}
		return executionResults;
	}

    public int getMaxScenarios() {
        return maxScenarios;
    }

    public int getExecutedScenarios() {
        return executedScenarios;
    }

    public void incrementExecutedScenarios() {
        executedScenarios++;
    }

    public int getFailedScenarios() {
        return failedScenarios;
    }

    public void incrementFailedScenarios() {
        failedScenarios++;
    }

    public int getErrorScenarios() {
        return errorScenarios;
    }

    public void incrementErrorScenarios() {
        errorScenarios++;
    }

    @Override
    public int completion() {
        // Completion is the executed-scenario count, not a percentage.
        return executedScenarios;
    }

    @Override
    public ExecutionStatus status() {
        return status;
    }

    public double progressRatio() {
        // Executing 3 of 12 gives 0.25. With a total of 0, floating-point division gives NaN or
        // infinity.
        return (double) executedScenarios / maxScenarios;
    }

    public void addExecutionResult(TestResult testResult) {
        executionResults.addTestResult(testResult);
    }

	public void updateStatusAndIncrementScenarioCount(
			ExecutionStatus scenarioStatus) {
		// Each reported scenario is counted once, then its status is merged, then its failure or
		// error counter is updated.
		incrementExecutedScenarios();
    	updateStatus(scenarioStatus);
    	updateScenarioCount(scenarioStatus);
		
	}

	public void updateScenarioCount(ExecutionStatus scenarioStatus) {
		// The status object decides which counter, if any, to increment.
		scenarioStatus.updateStatusCount(this);
		
	}

	public void updateStatus(ExecutionStatus scenarioStatus){
		// The scenario's status folds into the current overall status rather than replacing it.
		status = scenarioStatus.mergeInto(status);
	}
	
	public void addTableDrivenExecutionResult(TestResult testResult) {
		// Needs at least one group, or get(-1) throws; addTableDrivenExecutionResults creates the
		// group first.
		TableDrivenScenarioExecutionResult tableDrivenScenarioExecutionResult = tableDrivenExecutionResults.get(tableDrivenExecutionResults.size()-1);
		tableDrivenScenarioExecutionResult.add(testResult);
	}

	/**
	 * Builds a group from the rows and puts its overall result in place of the placeholder with
	 * the same name. The whole table then counts as one executed scenario, so rows PASS, FAIL and
	 * PASS count once, as FAIL.
	 */
	public void updateAggregatedExecutionStatusForTDS(String testName,List<ScenarioExecutionStatusInfo> rowsExecutionInfo) {
		addTableDrivenExecutionResults(testName, rowsExecutionInfo);
		TableDrivenScenarioExecutionResult tableDrivenScenarioExecutionResult = tableDrivenExecutionResults.get(tableDrivenExecutionResults.size()-1);
		executionResults.addTestResult(tableDrivenScenarioExecutionResult.overallTestResult());
		updateStatusAndIncrementScenarioCount(tableDrivenScenarioExecutionResult.overallStatus());
	}

	private void addTableDrivenExecutionResults(String testName,List<ScenarioExecutionStatusInfo> rowsExecutionInfo) {
		tableDrivenExecutionResults.add(new TableDrivenScenarioExecutionResult(project));
		for (ScenarioExecutionStatusInfo rowInfo : rowsExecutionInfo) {
			addTableDrivenExecutionResult(new TestResult(testName, rowInfo));
		}
	}
}

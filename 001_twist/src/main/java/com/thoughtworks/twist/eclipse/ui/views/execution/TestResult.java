/*
 * Holds one scenario's name, execution status and error list, and turns the errors into lines for
 * display. getStackTraceElements sorts the problems in place. For each problem it then emits the
 * stack trace lines, a location line built by tableRowIndex and lineNo, and an empty separator
 * line. addProblems merges in another list and skips any entry that is already present by equals.
 */
package com.thoughtworks.twist.eclipse.ui.views.execution;

import com.thoughtworks.twist.core.execution.ErrorInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TestResult {
    /**
     * Shared instance named "noname", built from a default ScenarioExecutionStatusInfo.
     */
    public static final TestResult EMPTY = new TestResult("noname", new ScenarioExecutionStatusInfo());
    private final String testName;
    private final ExecutionStatus status;
    private List<ErrorInfo> problems;
    
    public TestResult(String testName, ScenarioExecutionStatusInfo scenarioInfo) {
        this.testName = testName;
        this.status = scenarioInfo.status();
        this.problems = scenarioInfo.problems();
    }

    public String getTestName() {
        return testName;
    }
    
    public boolean isError() {
        if (status == ExecutionStatus.ERROR) {
            return true;
        }
        return false;
    }

    public boolean isFailed() {
        if (status == ExecutionStatus.FAIL) {
            return true;
        }
        return false;
    }

    public String[] getStackTraceElements() {
        // Sorting reorders the stored list itself, and it needs ErrorInfo to be Comparable.
        Collections.sort(problems);
        
        if (problems.isEmpty()) {
            return new String[0];
        }

        ArrayList<String> stackTraceElements = new ArrayList<String>();

        for (int i = 0; i < problems.size(); i++) {
            stackTraceElements.addAll(suffixScenarioInfo(problems.get(i)));
            stackTraceElements.add(""); // new line
        }
       
        return stackTraceElements.toArray(new String[0]);
    }

    private List<String> suffixScenarioInfo(ErrorInfo errorInfo) {
        ArrayList<String> result = new ArrayList<String>();
        for(String line : errorInfo.getStackTraceElements()){
            result.add(line); 
        }
        tableRowIndex(errorInfo, result);
        return result;
    }

    private String lineNo(ErrorInfo errorInfo) {
        // Without a line number the location reads "name: (line number not available) ", spaces
        // included.
        return errorInfo.isLineNumberSet() ? String.valueOf(errorInfo.getLineNo()) : " (line number not available) ";
    }

    private void tableRowIndex(ErrorInfo errorInfo, ArrayList<String> result) {
        if(errorInfo.isRowIndexSet()){
            // The row index is zero-based, so an index of 2 is shown as "Failed for row number 3".
            result.add(testName + ":" + lineNo(errorInfo) + ":" + " Failed for row number " + String.valueOf(errorInfo.getTableRowIndex() + 1));
        }else{
            result.add(testName + ":" + lineNo(errorInfo));
        }
    }

    public ExecutionStatus status() {
        return this.status;
    }

    public void addProblems(List<ErrorInfo> errorInfos) {
        for (ErrorInfo errorInfo : errorInfos) {
            if (!problems.contains(errorInfo)) {
                problems.add(errorInfo);
            }
        }
    }

    /**
     * Copies this result's problems into the given result, not the other way round.
     */
    public void addToProblem(TestResult result){
        result.addProblems(problems);
    }
}

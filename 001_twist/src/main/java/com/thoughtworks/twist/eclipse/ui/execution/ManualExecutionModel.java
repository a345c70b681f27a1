/*
 * Immutable snapshot of one manual-execution step: the current executable line, its line number,
 * the scenario name and the next line to preview. Equality and hashing use only the line number,
 * scenario name and current line; the next line is ignored.
 */
package com.thoughtworks.twist.eclipse.ui.execution;

import com.thoughtworks.twist.core.line.ExecutableLine;
import com.thoughtworks.twist.core.line.ExecutableLineWithElement;

public class ManualExecutionModel {

    private ExecutableLine line;
    private ExecutableLineWithElement nextLine;
    private int lineNo;
    private String scenarioName;

    public ManualExecutionModel(int lineNo, ExecutableLine line, ExecutableLineWithElement nextExecutableLine, String scenarioName) {
        this.lineNo = lineNo;
        this.line = line;
        this.nextLine = nextExecutableLine;
        this.scenarioName = scenarioName;
    }

    public ExecutableLine currentLine() {
        return line;
    }
    
    public ExecutableLineWithElement nextLine() {
        return nextLine;
    }
    
    /**
     * Compares by reference with the ExecutableLine.NONE sentinel, so only that exact object means
     * there is no next line.
     */
    public boolean hasNextLine() {
        return nextLine == ExecutableLine.NONE ? false : true;
    }

    public int getLineNo() {
        return lineNo;
    }

    public String scenarioName() {
        return scenarioName;
    }

    @Override
    public boolean equals(Object obj) {
        ManualExecutionModel other = (ManualExecutionModel) obj;
        // The line number is checked first, then scenarioName and line by equals. nextLine is left
        // out, matching hashCode.
        if (other.lineNo == this.lineNo && scenarioName.equals(other.scenarioName) && line.equals(other.line))
            return true;
        return false;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The same three fields as equals are folded with the usual multiplier of 31. A null line
        // or scenarioName contributes 0.
        result = prime * result + ((line == null) ? 0 : line.hashCode());
        result = prime * result + lineNo;
        result = prime * result + ((scenarioName == null) ? 0 : scenarioName.hashCode());
        return result;
    }

    /**
     * Model for the precondition step before any scenario line. The current line is the NONE
     * sentinel, so only the position, scenario name and next line carry information.
     */
    public static ManualExecutionModel forPreconditions(int lineNo, ExecutableLineWithElement nextExecutableLine, String currentScenarioName) {
        return new ManualExecutionModel(lineNo, ExecutableLine.NONE, nextExecutableLine, currentScenarioName);
    }
}

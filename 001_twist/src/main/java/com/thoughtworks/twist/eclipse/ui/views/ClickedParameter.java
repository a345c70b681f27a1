/*
 * Records which parameter a user clicked, as a line number, the ParameterizedLine it sits on and
 * the parameter's index in that line. value reads the text from the line, and replaceLine edits
 * that same line object in place, so every holder of the line sees the change.
 */
package com.thoughtworks.twist.eclipse.ui.views;

import com.thoughtworks.twist.core.line.ParameterizedLine;

public class ClickedParameter {

    private final ParameterizedLine line;
    private final int lineNumber;
    private final int parameterPosition;

    public ClickedParameter(int lineNumber, ParameterizedLine line, int parameterPosition) {
        this.line = line;
        this.lineNumber = lineNumber;
        this.parameterPosition = parameterPosition;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public int getParameterPosition() {
        return parameterPosition;
    }

    public String value() {
        return line.parameterAt(parameterPosition);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ClickedParameter)) {
            return false;
        }
        ClickedParameter other = (ClickedParameter) obj;
        if (this == other) {
            return true;
        }
        // Two instances match only when they hold the very same line object (compared with ==) as
        // well as equal line numbers and positions.
        if (lineNumber == other.lineNumber && parameterPosition == other.parameterPosition && line == other.line) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        return lineNumber + 31 * parameterPosition;
    }

    public String toString() {
        return new StringBuilder("line").append(lineNumber).append(",").append(parameterPosition).toString();
    }

    public void replaceLine(String parameterName) {
        line.swapWithDynamicParameter(parameterPosition, parameterName);
    }

    public ParameterizedLine getLine() {
        return line;
    }
}

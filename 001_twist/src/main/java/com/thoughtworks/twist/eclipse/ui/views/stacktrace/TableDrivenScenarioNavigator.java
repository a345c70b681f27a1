package com.thoughtworks.twist.eclipse.ui.views.stacktrace;

import com.thoughtworks.twist.eclipse.ui.util.EclipseUtil;

/**
 * Opens a table-driven scenario at its table and marks the failing row. The line looks like
 * "<path>.scn:<line>: Failed for row number <row>".
 */
public class TableDrivenScenarioNavigator {
	
	private String scenarioPath;
	private int lineInScenario;
	private int selectedRowIndex;

	public TableDrivenScenarioNavigator(String stackTraceLine) {
		// Steps back from the colon after the line number to the colon before it, so the line
		// number may have any number of digits.
		int split = stackTraceLine.lastIndexOf(':', stackTraceLine.lastIndexOf(':') - 1);
		scenarioPath = stackTraceLine.substring(0, split);
		// For "a.scn:5: Failed for row number 3", this reads 5.
		lineInScenario = Integer.valueOf(stackTraceLine.substring(split + 1, stackTraceLine.lastIndexOf(':')).trim());
		// The row is read from the text after the last space and made zero-based, so "3" becomes index
		// 2.
		selectedRowIndex = Integer.valueOf(stackTraceLine.substring(stackTraceLine.lastIndexOf(' ') + 1)) - 1;
	}

	public void open() {
		EclipseUtil.openFileWithAssociatedEditor(scenarioPath);
		EclipseUtil.replaceParameterAndHighlightRow(lineInScenario, selectedRowIndex);
	}
}

/*
 * Opens the scenario file named by a path:line stack-trace line and highlights that line.
 */
package com.thoughtworks.twist.eclipse.ui.views.stacktrace;

import com.thoughtworks.twist.eclipse.ui.util.EclipseUtil;

public class ScenarioNavigator {

	private String scenarioPath;
	private int lineInScenario;

	public ScenarioNavigator(String stackTraceLine) {
		int split = stackTraceLine.lastIndexOf(':');
		scenarioPath = stackTraceLine.substring(0, split);
		lineInScenario = Integer.valueOf(stackTraceLine.substring(split + 1).trim());
	}

	public void open() {
		EclipseUtil.openFileWithAssociatedEditor(scenarioPath);
		EclipseUtil.highlightLineInActiveEditor(lineInScenario);
	}
}

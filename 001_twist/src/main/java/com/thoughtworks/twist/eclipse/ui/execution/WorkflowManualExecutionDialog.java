/*
 * Shows the manual execution steps for a workflow scenario as labels with the current step and,
 * when one exists, the next step.
 */
package com.thoughtworks.twist.eclipse.ui.execution;

import com.thoughtworks.twist.core.line.SimpleListItem;

public class WorkflowManualExecutionDialog extends ManualExecutionDialog {

	public WorkflowManualExecutionDialog(String scenarioName, ManualExecutionModel model, ManualExecutionDriverState state) {
		super(scenarioName, model, state);
		createUI();
	}
	
	protected void createCurrentExecutableLine() {
		createExecutionLabel(model().currentLine(), "Current Workflow Step:");
	}

	protected void createNextExecutableLine(ManualExecutionModel model) {
		createExecutionLabel(model.nextLine().executableLine(), "Next Workflow Step:");
	}

	protected ShowNextExecutableLineStrategy nextLineStrategy() {
		// The next step is shown only when the model has a next line and that line is a
		// SimpleListItem.
		return model().hasNextLine() && (model().nextLine().executableLine() instanceof SimpleListItem) ? NEXT_LINE_AVAILABLE
				: NEXT_LINE_NOT_AVAILABLE;
	}

}

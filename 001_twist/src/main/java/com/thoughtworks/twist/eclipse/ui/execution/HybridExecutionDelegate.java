/*
 * Answers hybrid execution requests by showing a dialog for the current step and sending the
 * user's answers back through the editor service. scenarioStart and lineStart remember the
 * scenario and line being run. The ready callbacks show the matching dialog on the UI thread with
 * syncExec, so the calling thread waits until the Runnable finishes. One DialogResult is shared
 * across all steps and reset at each scenario start.
 */
package com.thoughtworks.twist.eclipse.ui.execution;

import com.thoughtworks.twist.core.execution.DefaultTestListener;
import com.thoughtworks.twist.core.execution.HybridExecutionListener;
import com.thoughtworks.twist.core.execution.TestListener;
import com.thoughtworks.twist.core.execution.hybrid.DialogResult;
import com.thoughtworks.twist.core.execution.hybrid.HybridExecutionStepResultsFactory;
import com.thoughtworks.twist.core.line.LineContent;
import com.thoughtworks.twist.eclipse.core.utils.SWTUtils;
import com.thoughtworks.twist.eclipse.ui.editor.ScenarioEditor;
import com.thoughtworks.twist.messaging.event.ScenarioExecutionInfo;
import com.thoughtworks.twist.messaging.service.editor.EditorServiceLauncher;

public class HybridExecutionDelegate extends DefaultTestListener implements HybridExecutionListener, TestListener {

	private LineContent lineContents;
	private final EditorServiceLauncher editorService;
	private DialogResult result;
	private final ScenarioEditor editor;
	public ScenarioExecutionInfo scenarioToBeExecuted;
	private int currentLineNumber;

	public HybridExecutionDelegate(EditorServiceLauncher editorService, ScenarioEditor editor) {
		this.editorService = editorService;
		this.editor = editor;
		this.result = new DialogResult();
	}

	public void scenarioStart(ScenarioExecutionInfo scenarioToBeExecuted, long currentTimeInMilliSeconds) {
		this.scenarioToBeExecuted = scenarioToBeExecuted;
		// Clears answers left over from the previous scenario in the shared result.
		result.newScenario();
	}

	public void lineStart(int line, LineContent lineContent) {
		this.currentLineNumber = line;
		this.lineContents = lineContent;
	}

	public void hybridStepCompleted() {
	}

	public void hybridStepAborted() {
	}

	/**
	 * Requires scenarioStart and lineStart to have run first, since the dialog reads the
	 * remembered scenario path and line text.
	 */
	public void readyForHybridStep() {
		SWTUtils.display().syncExec(new ShowDialog());
	}

	public void readyForHybridPreconditionStep() {
		SWTUtils.display().syncExec(new ShowPreconditionDialog());
	}

	public void hybridPreconditionStepCompleted() {
	}

	private final class ShowDialog implements Runnable {
		public void run() {
			// Results are built from the same result object that was handed to the dialog, after
			// open returns.
			new HybridExecutionDialog(scenarioToBeExecuted.getFullScenarioPath(), lineContents.text(), result).open();
			editorService.sendHybridExecutionResults(new HybridExecutionStepResultsFactory().create(result));
		}
	}

	private final class ShowPreconditionDialog implements Runnable {
		public void run() {
			new HybridPreconditionExecutionDialog(scenarioToBeExecuted.getFullScenarioPath(), lineContents.text(), result).open();
			editorService.sendHybridExecutionResults(new HybridExecutionStepResultsFactory().create(result));
		}
	}
	
}

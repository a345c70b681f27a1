/*
 * Turns test-run callbacks into per-scenario status records and folds them into a
 * SuiteExecutionResult that the registered View displays. executionStart must come first, because
 * it creates the suite result and the list of collected records. scenarioStart opens a fresh
 * scenarioInfo, which the pass, fail and error callbacks update, and scenarioEnd appends it to
 * allScenariosInfo. Records pile up until a scenario that isSameScenario reports as different
 * starts, or execution ends. Then updateExecutionView aggregates them as table-driven or regular,
 * updates progress and clears the list. At the end the final suite status goes to the view and
 * then to the save strategy.
 */
package com.thoughtworks.twist.eclipse.ui.views.execution;

import com.thoughtworks.twist.core.CollectionExecutionInfo;
import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.execution.ErrorInfo;
import com.thoughtworks.twist.core.execution.ExecutedStage;
import com.thoughtworks.twist.core.execution.ExecutionResult;
import com.thoughtworks.twist.core.execution.MethodInstance;
import com.thoughtworks.twist.core.execution.TestListener;
import com.thoughtworks.twist.core.line.LineContent;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.messaging.event.ScenarioExecutionInfo;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;

public class ExecutionViewTestListener implements TestListener, ExecutionViewDriver {
	/**
	 * Decides what happens to the finished suite result once the view has been told the run is
	 * done.
	 */
	public static interface SuiteResultSaveStrategy {
		void publish(SuiteExecutionResult suiteResult);
	}

	/**
	 * Saves through the plugin, but skips saving when TwistCorePlugin.getDefault returns null.
	 */
	public static SuiteResultSaveStrategy PUBLISH_RESULTS = new SuiteResultSaveStrategy() {
		@Override
		public void publish(SuiteExecutionResult suiteResult) {
			if (TwistCorePlugin.getDefault() != null) {
				TwistCorePlugin.getDefault().saveSuiteResult(suiteResult);
			}
		}

	};

	/**
	 * Discards the result, so nothing is stored after a run.
	 */
	public static SuiteResultSaveStrategy DO_NOT_PUBLISH_RESULTS = new SuiteResultSaveStrategy() {
		@Override
		public void publish(SuiteExecutionResult suiteResult) {
		}

	};

	protected SuiteExecutionResult suiteResult;
	protected ScenarioExecutionStatusInfo scenarioInfo;
	/**
	 * Records collected since the last flush. For a table-driven scenario it holds one entry per
	 * row; for a regular one, only the first entry is used.
	 */
	List<ScenarioExecutionStatusInfo> allScenariosInfo;
	/**
	 * Starts as NONE, so the first scenarioStart has nothing to flush.
	 */
	private ScenarioExecutionInfo previousExecutedScenario = ScenarioExecutionInfo.NONE;
	private ScenarioExecutionInfo currentExecutingScenario = ScenarioExecutionInfo.NONE;
	View view;

	private final IProject project;

	private final SuiteResultSaveStrategy suiteResultSaveStrategy;

	/**
	 * Makes itself the view's driver, then registers the view, so view is non-null before any
	 * callback arrives.
	 */
	public ExecutionViewTestListener(View executionView, IProject project,
			SuiteResultSaveStrategy suiteResultSaveStrategy) {
		this.project = project;
		this.suiteResultSaveStrategy = suiteResultSaveStrategy;
		executionView.setDriver(this);
		register(executionView);
	}

	/**
	 * Tags the error with the current row index so it can be tied to a table row. scenarioStart
	 * must have run first, or scenarioInfo is null.
	 */
	public void error(String text, ErrorInfo info) {
		info.setTableRowIndex(currentExecutingScenario.rowIndex());
		scenarioInfo.error(text, info);
	}

	public void verificationFailed(String text, ErrorInfo info) {
		info.setTableRowIndex(currentExecutingScenario.rowIndex());
		scenarioInfo.fail(text, info);
	}

	/**
	 * Can arrive outside a scenario, so the suite is marked ERROR unconditionally and scenarioInfo
	 * is touched only if it exists. addTestResult uses the error message as the test name and adds
	 * nothing while allScenariosInfo is empty.
	 */
	public void errorInExecution(String message, ErrorInfo errorInfo) {
		errorInfo.setTableRowIndex(currentExecutingScenario.rowIndex());
		suiteResult.updateStatus(ExecutionStatus.ERROR);
		if (scenarioInfo != null) {
			scenarioInfo.error(message, errorInfo);
			addTestResult(errorInfo.message());
		}
		view.refresh();
	}

	/**
	 * Flushes the last scenario, because no later scenarioStart will do it. The view gets the
	 * final status before the strategy publishes the result.
	 */
	public void executionEnd(long currentTimeMilliseconds) {
		updateExecutionView(currentExecutingScenario);
		view.done(suiteResult.status());
		suiteResultSaveStrategy.publish(suiteResult);
	}

	/**
	 * Resets all per-run state. suiteResult and allScenariosInfo stay null until this runs.
	 */
	public void executionStart(CollectionExecutionInfo scenariosInfo) {
		suiteResult = new SuiteExecutionResult(project, scenariosInfo);
		allScenariosInfo = new ArrayList<ScenarioExecutionStatusInfo>();
		view.reinitializeUIComponents(suiteResult);
	}

	public void fail(String text, ErrorInfo info) {
		info.setTableRowIndex(currentExecutingScenario.rowIndex());
		scenarioInfo.fail(text, info);
	}

	public void lineEnd(int line, LineContent lineContents) {
	}

	public void lineStart(int line, LineContent lineContent) {
	}

	/**
	 * Only records the row. Flushing waits for the next scenarioStart, so consecutive runs of the
	 * same scenario, such as table rows, end up in one list.
	 */
	public void scenarioEnd(String testName, long currentTimeInMilliSeconds) {
		allScenariosInfo.add(scenarioInfo);
		previousExecutedScenario = currentExecutingScenario;
	}

	/**
	 * Hands every collected row to the suite, which builds the table's combined result.
	 */
	private void updateExecutionViewForTDS(String testName) {
		suiteResult.updateAggregatedExecutionStatusForTDS(testName, allScenariosInfo);
	}

	/**
	 * A regular scenario reports only the first collected record, so a list of one record counts
	 * as one executed scenario.
	 */
	private void updateExecutionViewForRegular(String testName) {
		addTestResult(testName);
		if (!allScenariosInfo.isEmpty())
			allScenariosInfo.get(0).updateExecutionStatus(suiteResult);
	}

	/**
	 * With an empty list nothing is added.
	 */
	private void addTestResult(String testName) {
		if (!allScenariosInfo.isEmpty())
			suiteResult.addExecutionResult(new TestResult(testName, allScenariosInfo.get(0)));
	}

	/**
	 * Creates the new record before deciding on a flush. The flush uses the previous scenario's
	 * path, and the NONE check compares references.
	 */
	public void scenarioStart(ScenarioExecutionInfo scenarioToBeExecuted, long currentTimeInMilliSeconds) {
		scenarioInfo = new ScenarioExecutionStatusInfo();
		currentExecutingScenario = scenarioToBeExecuted;
		if (previousExecutedScenario != ScenarioExecutionInfo.NONE
				&& !currentExecutingScenario.isSameScenario(previousExecutedScenario)) {
			updateExecutionView(previousExecutedScenario);
		}
	}

	/**
	 * The clear must come last, after progress and refresh have read the rows, so the next
	 * scenario starts with an empty list.
	 */
	private void updateExecutionView(ScenarioExecutionInfo executedScenario) {
		if (executedScenario.isTableDrivenScenario()) {
			updateExecutionViewForTDS(executedScenario.getFullScenarioPath());
		} else {
			updateExecutionViewForRegular(executedScenario.getFullScenarioPath());
		}
		view.updateProgress(suiteResult);
		view.refresh();
		allScenariosInfo.clear();
	}

	/**
	 * Row and column are ignored; only the table index reaches the message.
	 */
	public void failCell(int tableIndex, int rowIndex, int columnIndex, ErrorInfo info) {
		scenarioInfo.fail("Table at index " + tableIndex + " failed", info);
	}

	public void passCell(int tableIndex, int rowIndex, int columnIndex) {
		scenarioInfo.pass();
	}

	public void errorCell(int tableIndex, int rowIndex, int columnIndex, ErrorInfo info) {
		scenarioInfo.error("Table at index " + tableIndex + " has an error", info);
	}

	SuiteExecutionResult getSuiteResult() {
		return suiteResult;
	}

	@Override
	public void register(View view) {
		this.view = view;
	}

	/**
	 * Later callbacks then go to View.NONE rather than to the detached view.
	 */
	@Override
	public void unRegister() {
		view = View.NONE;
	}

	@Override
	public void pass(String text) {
		scenarioInfo.pass();
	}

	@Override
	public void abortScenario() {
		scenarioInfo.abort();
	}

	/**
	 * Ignored here, so these events do not change any scenario status.
	 */
	@Override
	public void methodNotFound(MethodInstance method, ErrorInfo error) {
	}

	@Override
	public void handleComment(String comment) {
	}

	@Override
	public void preconditionFixtureNotImplemented(Fixture fixture) {
	}

	@Override
	public void preconditionExecuted(ExecutionResult result, ExecutedStage currentMethod,
			int indexOfAssociatedPreCondition) {
	}
}

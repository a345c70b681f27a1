package com.thoughtworks.twist.core.execution;

import com.thoughtworks.twist.core.CollectionExecutionInfo;
import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.elements.Element;
import com.thoughtworks.twist.core.elements.List;
import com.thoughtworks.twist.core.elements.PreconditionElement;
import com.thoughtworks.twist.core.elements.Table;
import com.thoughtworks.twist.core.elements.TableRow;
import com.thoughtworks.twist.core.line.ExecutableLine;
import com.thoughtworks.twist.core.line.ExecutableLineWithElement;
import com.thoughtworks.twist.core.line.Line;
import com.thoughtworks.twist.core.line.LineContent;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.eclipse.ui.execution.ManualExecutionDriver;
import com.thoughtworks.twist.messaging.event.ScenarioExecutionInfo;
import com.thoughtworks.twist.messaging.service.editor.CompositeTestListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Runs scenarios by hand: the driver asks the user about the contexts, each step and each table
 * row, and reports the answers to the listener between the lineStart and lineEnd of the line. The
 * driver can stop a scenario, and after a scenario the whole run.
 */
public class ManualScenarioExecutor {
	private final CompositeTestListener listener;
	private final ManualExecutionDriver driver;
	private final ScenarioCollection scenarios;

	public ManualScenarioExecutor(CompositeTestListener listener, ManualExecutionDriver driver, ScenarioCollection scenarios) {
		this.listener = listener;
		this.driver = driver;
		this.scenarios = scenarios;
	}

	public void execute() {
		java.util.List<Scenario> toRun = scenarios.scenarios();
		// A data-table file gives several scenarios with one path; the set counts each path once,
		// in the order first seen.
		Set<String> names = new LinkedHashSet<String>();
		for (Scenario scenario : toRun) {
			names.add(scenario.getFilePath());
		}
		listener.executionStart(new CollectionExecutionInfo(new ArrayList<String>(names)));
		for (Scenario scenario : toRun) {
			execute(scenario);
			// Asked only after a scenario ends, so the current scenario finishes, or stops through
			// shouldStopScenario, first.
			if (driver.shouldAbortExecution()) {
				break;
			}
		}
		listener.executionEnd(System.currentTimeMillis());
	}

	private void execute(Scenario scenario) {
		String name = scenario.getFilePath();
		driver.startScenario(name);
		listener.scenarioStart(new ScenarioExecutionInfo(name, scenario.getSelectedIndex()), System.currentTimeMillis());
		java.util.List<ManualLine> lines = manualLines(scenario);
		ExecutionState state = new ExecutionState();
		// Asked before every line, the first one included.
		for (int i = 0; i < lines.size() && !driver.shouldStopScenario(); i++) {
			ManualLine line = lines.get(i);
			// The driver is also given the line after this one; the last line gets
			// ExecutableLine.NONE.
			ExecutableLineWithElement next = i + 1 < lines.size() ? new ExecutableLineWithElement(lines.get(i + 1).line, lines.get(i + 1).element) : ExecutableLine.NONE;
			if (line.firstRowOfTable) {
				// Advanced before the table's first row runs, so the rows of the first table run
				// with index 0.
				state.nextTable();
			}
			LineContent content = new LineContent(line.line.text(), line.line.markupText(), line.element instanceof PreconditionElement);
			listener.lineStart(line.lineNumber, content);
			if (line.element instanceof PreconditionElement) {
				driver.executePreconditions(line.lineNumber, ((PreconditionElement) line.element).preconditions(), next);
			} else if (line.element instanceof Table) {
				driver.executeTableRow(line.lineNumber, ((Table) line.element).getHeader(), (TableRow) line.line, next, state, line.rowIndex);
			} else {
				driver.executeWorkflowStep(line.lineNumber, line.line, next);
			}
			// Paired with the lineStart above once the driver returns, whichever kind of line it
			// was.
			listener.lineEnd(line.lineNumber, content);
		}
		// Reached also when shouldStopScenario cut the loop short.
		driver.endScenario(name);
		listener.scenarioEnd(name, System.currentTimeMillis());
	}

	/**
	 * The lines the user is asked about, in order: the contexts, the steps that are not disabled
	 * and the rows of the tables.
	 */
	private static java.util.List<ManualLine> manualLines(Scenario scenario) {
		java.util.List<ManualLine> lines = new ArrayList<ManualLine>();
		for (Element element : scenario.elements()) {
			if (element instanceof PreconditionElement) {
				// The whole context element is asked about once, shown by its first line, and it
				// has no row index (-1).
				lines.add(new ManualLine(element, element.actualStartLineNumber(), contextLine(element.lines().get(0)), -1, false));
			} else if (element instanceof List) {
				java.util.List<Line> listLines = ((List) element).lines();
				for (int i = 0; i < listLines.size(); i++) {
					// Lines that are not steps, and steps that cannot run, are left out, but i
					// counts every line, so line numbers stay those of the file.
					if (listLines.get(i) instanceof ListItem && !((ListItem) listLines.get(i)).cantExecute()) {
						lines.add(new ManualLine(element, element.actualStartLineNumber() + i, (ListItem) listLines.get(i), -1, false));
					}
				}
			} else if (element instanceof Table) {
				java.util.List<TableRow> rows = ((Table) element).getRows();
				// Rows count from 0 among the value rows; only row 0 starts a table.
				for (int row = 0; row < rows.size(); row++) {
					// The table's name and its header come before the rows.
					lines.add(new ManualLine(element, element.actualStartLineNumber() + 2 + row, rows.get(row), row, row == 0));
				}
			}
		}
		return lines;
	}

	private static ExecutableLine contextLine(final Line line) {
		// Passes a plain line's text and markup on, so the driver can take it as an
		// ExecutableLine.
		return new ExecutableLine() {
			public String text() {
				return line.text();
			}

			public String markupText() {
				return line.markupText();
			}
		};
	}

	private static class ManualLine {
		final Element element;
		final int lineNumber;
		final ExecutableLine line;
		/**
		 * -1 for lines that are not table rows.
		 */
		final int rowIndex;
		final boolean firstRowOfTable;

		ManualLine(Element element, int lineNumber, ExecutableLine line, int rowIndex, boolean firstRowOfTable) {
			this.element = element;
			this.lineNumber = lineNumber;
			this.line = line;
			this.rowIndex = rowIndex;
			this.firstRowOfTable = firstRowOfTable;
		}
	}
}

package com.thoughtworks.twist.core.execution.report;

import com.thoughtworks.twist.core.CollectionExecutionInfo;
import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.ProjectDetails;
import com.thoughtworks.twist.core.execution.ErrorInfo;
import com.thoughtworks.twist.core.execution.ExecutedStage;
import com.thoughtworks.twist.core.execution.ExecutionResult;
import com.thoughtworks.twist.core.execution.MethodInstance;
import com.thoughtworks.twist.core.execution.TestListener;
import com.thoughtworks.twist.core.execution.ant.TestMetaData;
import com.thoughtworks.twist.core.execution.report.TestResults.Result;
import com.thoughtworks.twist.core.execution.report.TestResults.Status;
import com.thoughtworks.twist.core.line.LineContent;
import com.thoughtworks.twist.core.utils.FileUtils;
import com.thoughtworks.twist.messaging.event.ScenarioExecutionInfo;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Writes the HTML report of a run into a folder that already holds the report templates: a page
 * for each scenario (each data table row of a table-driven one) as it ends, and index.html with
 * the summary when the run ends. The console is told where the report is.
 */
public class ReportOutputListener implements TestListener {
	private final File outputPath;
	private final Console console;
	private final TestResults results;
	private final ProjectDetails projectDetails;
	/**
	 * These are the page names taken so far in this run, so no two scenario pages overwrite each
	 * other.
	 */
	private final Set<String> pages = new HashSet<String>();
	/**
	 * Errors raised outside any scenario are collected here and appended to the summary page.
	 */
	private final StringBuilder runErrors = new StringBuilder();

	private ScenarioExecutionInfo scenario;
	private long scenarioStartTime;
	private Status status;
	/**
	 * This is null when no scenario is open, and then step and row drop what they are given.
	 */
	private StringBuilder steps;
	/**
	 * Only methodNotFound reads this, since it gets no step text of its own; it is empty between
	 * lines.
	 */
	private String lineText = "";

	public ReportOutputListener(File outputPath, Console console, TestResults results, ProjectDetails projectDetails) {
		this.outputPath = outputPath;
		this.console = console;
		this.results = results;
		this.projectDetails = projectDetails;
	}

	public void executionStart(CollectionExecutionInfo scenariosInfo) {
		// The folder is made at the start so an empty run still has it; write makes it again
		// before each file.
		FileUtils.mkdirs(outputPath);
	}

	public void scenarioStart(ScenarioExecutionInfo scenario, long currentTimeInMilliSeconds) {
		this.scenario = scenario;
		this.scenarioStartTime = currentTimeInMilliSeconds;
		// Each scenario starts as passed, and its steps can only make it worse.
		this.status = Status.PASSED;
		this.steps = new StringBuilder();
	}

	public void lineStart(int line, LineContent lineContent) {
		lineText = lineContent.text();
	}

	public void lineEnd(int line, LineContent lineContent) {
		lineText = "";
	}

	public void pass(String text) {
		step(Status.PASSED, text, null);
	}

	public void fail(String text, ErrorInfo info) {
		step(Status.FAILED, text, info);
	}

	public void verificationFailed(String text, ErrorInfo info) {
		step(Status.FAILED, text, info);
	}

	public void error(String text, ErrorInfo info) {
		step(Status.ERROR, text, info);
	}

	public void passCell(int tableIndex, int rowIndex, int columnIndex) {
		step(Status.PASSED, cell(tableIndex, rowIndex, columnIndex), null);
	}

	public void failCell(int tableIndex, int rowIndex, int columnIndex, ErrorInfo info) {
		step(Status.FAILED, cell(tableIndex, rowIndex, columnIndex), info);
	}

	public void errorCell(int tableIndex, int rowIndex, int columnIndex, ErrorInfo info) {
		step(Status.ERROR, cell(tableIndex, rowIndex, columnIndex), info);
	}

	public void methodNotFound(MethodInstance method, ErrorInfo info) {
		step(Status.ERROR, "No method for: " + lineText, info);
	}

	public void handleComment(String comment) {
		// Comments and abort notes are rows without a status, so they never change the scenario's
		// result.
		row("comment", "", comment, null);
	}

	public void preconditionFixtureNotImplemented(Fixture fixture) {
		step(Status.ERROR, "Context not implemented: " + fixture.fixtureName(), null);
	}

	public void preconditionExecuted(ExecutionResult result, ExecutedStage stage, int preconditionPosition) {
		// Any result other than PASS or FAIL counts as an error; the 0-based position is shown
		// from 1.
		Status contextStatus = result == ExecutionResult.PASS ? Status.PASSED : result == ExecutionResult.FAIL ? Status.FAILED : Status.ERROR;
		String method = stage == ExecutedStage.SET_UP ? "set up" : "tear down";
		step(contextStatus, "Context " + (preconditionPosition + 1) + " " + method, null);
	}

	public void abortScenario() {
		row("comment", "", "The remaining steps were not run.", null);
	}

	/**
	 * Inside a scenario the error is one of its steps; otherwise the summary lists it.
	 */
	public void errorInExecution(String message, ErrorInfo info) {
		if (steps != null) {
			step(Status.ERROR, message, info);
		} else {
			runErrors.append("<div class=\"error\">").append(escape(message)).append(details(info)).append("</div>\n");
		}
	}

	public void scenarioEnd(String scenarioPath, long currentTimeInMilliSeconds) {
		// A scenarioEnd with no open scenario, such as a second one for the same scenario, writes
		// nothing.
		if (steps == null)
			return;
		// For example, "/s/Login.scn" gives "Login", and its first data table row gives "Login row
		// 1".
		String name = new File(scenarioPath).getName().replaceFirst("\\.scn$", "");
		if (scenario.isTableDrivenScenario())
			name += " row " + (scenario.rowIndex() + 1);
		String page = pageFor(name);
		Map<String, String> values = new HashMap<String, String>();
		values.put("title", escape(name));
		// The status name needs no escaping, since it is one of the enum's fixed names.
		values.put("summary", "<p class=\"" + status.cssClass() + "\">" + status + "</p>");
		// Rows were escaped as they were added, and fillTemplate inserts values as they are.
		values.put("steps", "<table>\n" + steps + "</table>");
		// The template is read for each page from the report folder; the bundled one is used when
		// the folder lacks it.
		write(page, ReportUtils.fillTemplate(ReportUtils.readTemplate(outputPath, ReportUtils.SCENARIO_TEMPLATE), values));
		results.add(new Result(name, page, status, currentTimeInMilliSeconds - scenarioStartTime));
		// Closing the scenario here makes later step events be dropped until the next
		// scenarioStart.
		steps = null;
	}

	public void executionEnd(long currentTimeInMilliSeconds) {
		Map<String, String> values = new HashMap<String, String>();
		values.put("title", escape(projectDetails.getProjectName()));
		values.put("summary", summary());
		StringBuilder rows = new StringBuilder("<table>\n<tr><th>Scenario</th><th>Result</th><th>Time (s)</th></tr>\n");
		for (Result result : results.results()) {
			rows.append("<tr><td><a href=\"").append(escape(result.page)).append("\">").append(escape(result.name)).append("</a></td><td class=\"")
					.append(result.status.cssClass()).append("\">").append(result.status).append("</td><td>").append(result.millis / 1000.0)
					.append("</td></tr>\n");
		}
		rows.append("</table>\n").append(runErrors);
		values.put("scenarios", rows.toString());
		File index = write("index.html", ReportUtils.fillTemplate(ReportUtils.readTemplate(outputPath, ReportUtils.SUMMARY_TEMPLATE), values));
		console.print("The HTML report is in " + index.getAbsolutePath() + System.getProperty("line.separator"));
	}

	private String summary() {
		int executed = results.results().size();
		StringBuilder summary = new StringBuilder("<p>");
		summary.append("Twist version ").append(escape(String.valueOf(projectDetails.getTwistVersion()))).append("<br>\n");
		TestMetaData metaData = results.metaData();
		if (metaData != null) {
			summary.append("Scenarios from ").append(escape(metaData.scenarioDir().getPath()));
			if (metaData.tags().length() > 0)
				summary.append(", tags ").append(escape(metaData.tags()));
			summary.append("<br>\n");
			if (metaData.description().length() > 0)
				summary.append(escape(metaData.description())).append("<br>\n");
		}
		// One result is added per data table row, so a table-driven scenario counts once per row
		// here.
		summary.append("Executed ").append(executed).append(" of ").append(results.scenarioCount()).append(" scenarios: ");
		summary.append(results.count(Status.PASSED)).append(" passed, ").append(results.count(Status.FAILED)).append(" failed, ")
				.append(results.count(Status.ERROR)).append(" with errors</p>");
		return summary.toString();
	}

	private void step(Status stepStatus, String text, ErrorInfo info) {
		if (steps == null)
			return;
		// The worst status wins: a failure after an error leaves the scenario as an error.
		status = status.worst(stepStatus);
		row(stepStatus.cssClass(), stepStatus.toString(), text, info);
	}

	private void row(String cssClass, String result, String text, ErrorInfo info) {
		if (steps == null)
			return;
		steps.append("<tr><td class=\"").append(cssClass).append("\">").append(result).append("</td><td class=\"").append(cssClass)
				.append("\">").append(escape(text)).append(details(info)).append("</td></tr>\n");
	}

	private String cell(int tableIndex, int rowIndex, int columnIndex) {
		return "Table " + (tableIndex + 1) + ", row " + (rowIndex + 1) + ", column " + (columnIndex + 1);
	}

	private static String details(ErrorInfo info) {
		if (info == null)
			return "";
		// The stack trace is shown when there is one; otherwise the exception message is shown.
		String trace = info.getStackTrace().length() > 0 ? info.getStackTrace() : info.exceptionMessage();
		return "<pre>" + escape(trace) + "</pre>";
	}

	private static String escape(String text) {
		return StringEscapeUtils.escapeHtml(text);
	}

	/**
	 * A file name of its own for each page of the run.
	 */
	private String pageFor(String name) {
		// For example, "Log in: admin row 2" gives "Log_in_admin_row_2".
		String base = name.replaceAll("[^A-Za-z0-9_.-]+", "_");
		String page = base + ".html";
		// A taken name gets "-2", "-3" and so on; "index.html" is always skipped because the
		// summary uses it.
		for (int i = 2; !pages.add(page) || page.equals("index.html"); i++)
			page = base + "-" + i + ".html";
		return page;
	}

	private File write(String fileName, String content) {
		File file = new File(outputPath, fileName);
		try {
			FileUtils.mkdirs(outputPath);
			FileUtils.writeFile(content, file);
		} catch (IOException e) {
			// A failed write surfaces as an unchecked exception from whichever listener call was
			// writing.
			throw new RuntimeException("Could not write the report " + file, e);
		}
		return file;
	}
}

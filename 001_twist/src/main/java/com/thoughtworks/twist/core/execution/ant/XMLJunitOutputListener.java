package com.thoughtworks.twist.core.execution.ant;

import com.thoughtworks.twist.core.CollectionExecutionInfo;
import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.execution.ErrorInfo;
import com.thoughtworks.twist.core.execution.ExecutedStage;
import com.thoughtworks.twist.core.execution.ExecutionResult;
import com.thoughtworks.twist.core.execution.MethodInstance;
import com.thoughtworks.twist.core.execution.TestListener;
import com.thoughtworks.twist.core.line.LineContent;
import com.thoughtworks.twist.core.utils.FileUtils;
import com.thoughtworks.twist.messaging.event.ScenarioExecutionInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Writes a JUnit XML report, TEST-&lt;scenario&gt;.xml, for each scenario file that a run was
 * given: one testsuite per file, one testcase per run of it (each data table row is one). When
 * the run ends, a file that never ran gets a testcase with an error, so a broken run shows.
 */
public class XMLJunitOutputListener implements TestListener {
	private final File[] scenarios;
	private final File outputDir;
	/**
	 * There is one list per file and one entry per run. The keys are absolute paths, as
	 * executionEnd looks them up.
	 */
	private final Map<String, List<TestCase>> testCases = new LinkedHashMap<String, List<TestCase>>();
	/**
	 * This is null between scenarios; failures and errors that come then are dropped.
	 */
	private TestCase current;

	private static class TestCase {
		final String name;
		final long start;
		/**
		 * This is set at scenarioEnd and stays 0 for a run that never ends.
		 */
		long millis;
		final List<String> failures = new ArrayList<String>();
		final List<String> errors = new ArrayList<String>();

		TestCase(String name, long start) {
			this.name = name;
			this.start = start;
		}
	}

	public XMLJunitOutputListener(File[] scenarios, File outputDir) {
		this.scenarios = scenarios;
		this.outputDir = outputDir;
	}

	public void executionStart(CollectionExecutionInfo scenariosInfo) {
	}

	public void scenarioStart(ScenarioExecutionInfo scenario, long currentTimeInMilliSeconds) {
		String name = nameOf(new File(scenario.getFullScenarioPath()));
		if (scenario.isTableDrivenScenario())
			name += " row " + (scenario.rowIndex() + 1);
		current = new TestCase(name, currentTimeInMilliSeconds);
		String key = new File(scenario.getFullScenarioPath()).getAbsolutePath();
		if (!testCases.containsKey(key))
			testCases.put(key, new ArrayList<TestCase>());
		testCases.get(key).add(current);
	}

	public void lineStart(int line, LineContent lineContent) {
	}

	public void lineEnd(int line, LineContent lineContent) {
	}

	public void pass(String text) {
	}

	public void passCell(int tableIndex, int rowIndex, int columnIndex) {
	}

	public void handleComment(String comment) {
	}

	public void abortScenario() {
	}

	public void fail(String text, ErrorInfo info) {
		failure(text, info);
	}

	public void verificationFailed(String text, ErrorInfo info) {
		failure(text, info);
	}

	public void failCell(int tableIndex, int rowIndex, int columnIndex, ErrorInfo info) {
		failure("Table " + (tableIndex + 1) + ", row " + (rowIndex + 1) + ", column " + (columnIndex + 1), info);
	}

	public void error(String text, ErrorInfo info) {
		// The stack trace is preferred; when it is empty, the message stands in.
		error(text, info.getStackTrace().length() > 0 ? info.getStackTrace() : info.message());
	}

	public void errorCell(int tableIndex, int rowIndex, int columnIndex, ErrorInfo info) {
		error("Table " + (tableIndex + 1) + ", row " + (rowIndex + 1) + ", column " + (columnIndex + 1), info);
	}

	public void methodNotFound(MethodInstance method, ErrorInfo info) {
		error("No method found", info);
	}

	public void preconditionFixtureNotImplemented(Fixture fixture) {
		error("Context not implemented", fixture.fixtureName());
	}

	public void preconditionExecuted(ExecutionResult result, ExecutedStage stage, int preconditionPosition) {
		// Position 0 with SET_UP reads "Context 1 set up"; any other stage reads as tear down.
		String context = "Context " + (preconditionPosition + 1) + (stage == ExecutedStage.SET_UP ? " set up" : " tear down");
		// PASS and any other result add nothing.
		if (result == ExecutionResult.FAIL) {
			failure(context, null);
		} else if (result == ExecutionResult.ERROR) {
			// Empty details give the context text without a colon.
			error(context, "");
		}
	}

	public void errorInExecution(String message, ErrorInfo info) {
		error(message, info);
	}

	public void scenarioEnd(String scenarioPath, long currentTimeInMilliSeconds) {
		if (current != null)
			current.millis = currentTimeInMilliSeconds - current.start;
		// Events from here to the next scenarioStart are dropped.
		current = null;
	}

	public void executionEnd(long currentTimeInMilliSeconds) {
		FileUtils.mkdirs(outputDir);
		Set<String> fileNames = new HashSet<String>();
		// This goes over the files the run was given, not those that ran, so a scenario that ran
		// without being given gets no file.
		for (File scenario : scenarios) {
			List<TestCase> cases = testCases.get(scenario.getAbsolutePath());
			if (cases == null) {
				// A file that never started still gets a testsuite with one errored testcase, so
				// the report counts it.
				TestCase notRun = new TestCase(nameOf(scenario), currentTimeInMilliSeconds);
				notRun.errors.add("The scenario was not run");
				cases = new ArrayList<TestCase>();
				cases.add(notRun);
			}
			// Each run of other characters becomes one "_": "my test.scn" gives TEST-my_test.
			String fileName = "TEST-" + nameOf(scenario).replaceAll("[^A-Za-z0-9_.-]+", "_");
			String unique = fileName;
			// Two files named x in different folders give TEST-x.xml and TEST-x-2.xml, then -3,
			// and so on.
			for (int i = 2; !fileNames.add(unique); i++)
				unique = fileName + "-" + i;
			write(new File(outputDir, unique + ".xml"), suite(scenario, cases));
		}
	}

	private String suite(File scenario, List<TestCase> cases) {
		int failures = 0, errors = 0;
		long millis = 0;
		for (TestCase testCase : cases) {
			// A testcase counts once: as an error if it has any error, otherwise as a failure. The
			// XML below follows the same rule.
			if (!testCase.errors.isEmpty())
				errors++;
			else if (!testCase.failures.isEmpty())
				failures++;
			millis += testCase.millis;
		}
		String suiteName = xml(nameOf(scenario));
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xml.append("<testsuite name=\"").append(suiteName).append("\" tests=\"").append(cases.size()).append("\" failures=\"").append(failures)
				.append("\" errors=\"").append(errors).append("\" time=\"").append(millis / 1000.0).append("\">\n");
		for (TestCase testCase : cases) {
			xml.append("  <testcase classname=\"").append(suiteName).append("\" name=\"").append(xml(testCase.name)).append("\" time=\"")
					.append(testCase.millis / 1000.0).append("\"");
			if (!testCase.errors.isEmpty()) {
				// The message attribute holds only the first line of the first problem; the body
				// holds all of them.
				xml.append(">\n    <error message=\"").append(xml(firstLine(testCase.errors))).append("\">").append(xml(joined(testCase.errors)))
						.append("</error>\n  </testcase>\n");
			} else if (!testCase.failures.isEmpty()) {
				xml.append(">\n    <failure message=\"").append(xml(firstLine(testCase.failures))).append("\">")
						.append(xml(joined(testCase.failures))).append("</failure>\n  </testcase>\n");
			} else {
				xml.append("/>\n");
			}
		}
		return xml.append("</testsuite>\n").toString();
	}

	private void failure(String text, ErrorInfo info) {
		if (current != null)
			current.failures.add(text + (info == null ? "" : ": " + info.exceptionMessage() + "\n" + info.getStackTrace()));
	}

	private void error(String text, String details) {
		if (current != null)
			current.errors.add(text + (details.length() == 0 ? "" : ": " + details));
	}

	private static String firstLine(List<String> problems) {
		// The split is on \n or \r\n, so "a\r\nb" gives "a".
		return problems.get(0).split("\r?\n")[0];
	}

	private static String joined(List<String> problems) {
		StringBuilder text = new StringBuilder();
		for (String problem : problems)
			text.append(problem).append('\n');
		return text.toString();
	}

	private static String nameOf(File scenario) {
		return scenario.getName().replaceFirst("\\.scn$", "");
	}

	private static String xml(String text) {
		// Markup characters such as < and & are escaped, so names and traces can go in both
		// attributes and text.
		return StringEscapeUtils.escapeXml(text);
	}

	private static void write(File file, String content) {
		Writer writer = null;
		try {
			// The file is written as UTF-8 to match the declaration at its head.
			writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			writer.write(content);
		} catch (IOException e) {
			// A file that cannot be written stops executionEnd, and the scenario files after it
			// are not written.
			throw new RuntimeException("Could not write " + file, e);
		} finally {
			FileUtils.closeQuietly(writer);
		}
	}
}

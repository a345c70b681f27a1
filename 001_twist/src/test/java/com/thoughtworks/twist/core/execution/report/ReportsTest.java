package com.thoughtworks.twist.core.execution.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.core.CollectionExecutionInfo;
import com.thoughtworks.twist.core.ProjectDetails;
import com.thoughtworks.twist.core.execution.ErrorInfo;
import com.thoughtworks.twist.core.execution.ant.XMLJunitOutputListener;
import com.thoughtworks.twist.core.export.HtmlExporter;
import com.thoughtworks.twist.core.line.LineContent;
import com.thoughtworks.twist.core.utils.FileUtils;
import com.thoughtworks.twist.messaging.event.ScenarioExecutionInfo;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReportsTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void runWritesHtmlPagesSummaryAndJunitXmlWithScenariosThatNeverRan() throws Exception {
		// The xml folder is not created here, so the junit listener must create it before it
		// writes.
		File html = temp.newFolder("html"), xml = new File(temp.getRoot(), "xml");
		File templates = temp.newFolder("templates");
		// Only the summary template is supplied; the next check shows the scenario template still
		// comes from the bundled set.
		FileUtils.writeFile("<h1>${title}</h1>${summary}${scenarios}", new File(templates, "summary-template.html"));
		new ReportUtils().copyReportTemplates(templates, html);
		assertTrue(FileUtils.readText(new File(html, "scenario-template.html")).contains("${steps}"));

		final StringBuilder console = new StringBuilder();
		ReportOutputListener report = new ReportOutputListener(html, new Console() {
			public void print(String text) {
				console.append(text);
			}
		}, new TestResults(4), new ProjectDetails("shop", "2.0"));
		// never.scn is handed to the junit listener but never started, so its XML must report it
		// as not run.
		File login = new File("/p/scenarios/login.scn"), search = new File("/p/scenarios/search.scn"), never = new File("/p/never.scn");
		XMLJunitOutputListener junit = new XMLJunitOutputListener(new File[] { login, search, never }, xml);
		// Both listeners get the same events in the same order, so the HTML and the XML describe
		// the same run.
		for (com.thoughtworks.twist.core.execution.TestListener listener : Arrays.asList(report, junit)) {
			listener.executionStart(new CollectionExecutionInfo(Arrays.asList("login", "search")));
			listener.scenarioStart(new ScenarioExecutionInfo(login.getPath(), -1), 1000);
			listener.lineStart(3, new LineContent("press login", "# press login", false));
			listener.pass("press login");
			listener.lineEnd(3, new LineContent("press login", "# press login", false));
			// 3500 - 1000 = 2500 ms, which the index shows as 2.5.
			listener.scenarioEnd(login.getPath(), 3500);
			// Each data row counts as a separate scenario run. Row 1 becomes search_row_2.html, so
			// page names count rows from one.
			for (int row = 0; row < 2; row++) {
				listener.scenarioStart(new ScenarioExecutionInfo(search.getPath(), row), 4000);
				if (row == 1)
					listener.verificationFailed("search for <b>", new ErrorInfo("search", new AssertionError("expected 2 < 3")));
				listener.scenarioEnd(search.getPath(), 4200);
			}
			listener.executionEnd(5000);
		}

		String index = FileUtils.readText(new File(html, "index.html"));
		assertTrue(index, index.startsWith("<h1>shop</h1>"));
		assertTrue(index, index.contains("Executed 3 of 4 scenarios: 2 passed, 1 failed, 0 with errors"));
		assertTrue(index, index.contains("<a href=\"login.html\">login</a></td><td class=\"pass\">PASSED</td><td>2.5</td>"));
		String failedRow = FileUtils.readText(new File(html, "search_row_2.html"));
		assertTrue(failedRow, failedRow.contains("FAILED") && failedRow.contains("search for &lt;b&gt;") && failedRow.contains("expected 2 &lt; 3"));
		assertTrue(console.toString().contains(new File(html, "index.html").getAbsolutePath()));

		String searchXml = FileUtils.readText(new File(xml, "TEST-search.xml"));
		assertTrue(searchXml, searchXml.contains("tests=\"2\" failures=\"1\" errors=\"0\""));
		// The failure message is the step text, a colon, then the assertion message, all escaped.
		assertTrue(searchXml, searchXml.contains("<failure message=\"search for &lt;b&gt;: expected 2 &lt; 3\">"));
		assertFalse(FileUtils.readText(new File(xml, "TEST-login.xml")).contains("<failure"));
		assertTrue(FileUtils.readText(new File(xml, "TEST-never.xml")).contains("<error message=\"The scenario was not run\">"));
	}

	// X12: export scenarios as HTML
	@Test
	public void exportWritesScenarioTextAsHtmlWithBundledTemplatesWhereTheProjectHasNone() throws Exception {
		File scenario = temp.newFile("login.scn"), out = new File(temp.getRoot(), "export");
		FileUtils.writeFile("h1. Login\nTags: smoke\n\nLogin Workflow:\n# enter \"bob\" & go\n# press login\n|Users|name?|\n|bob|Bob|\n", scenario);
		// This template folder does not exist, so the bundled templates and report.css are used.
		new HtmlExporter(new File[] { scenario }).export(new File(temp.getRoot(), "no-export-templates"), out);

		String page = FileUtils.readText(new File(out, "login.html"));
		// "h1." becomes h2, "# " steps become list items, and table rows become tr rows; quotes
		// and ampersands are escaped.
		assertTrue(page, page.contains("<h2>Login</h2>\n<p>Tags: smoke</p>\n<p>Login Workflow:</p>\n<ul>\n<li>enter &quot;bob&quot; &amp; go</li>\n"
				+ "<li>press login</li>\n</ul>\n<table>\n<tr><td>Users</td><td>name?</td></tr>\n<tr><td>bob</td><td>Bob</td></tr>\n</table>"));
		assertTrue(FileUtils.readText(new File(out, "index.html")).contains("<a href=\"login.html\">login</a>"));
		assertEquals(FileUtils.readText(ReportUtils.class.getResourceAsStream("/src/report-templates/report.css")),
				FileUtils.readText(new File(out, "report.css")));
	}
}

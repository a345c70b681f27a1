package com.thoughtworks.twist.eclipse.ui.execution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.core.CollectionExecutionInfo;
import com.thoughtworks.twist.core.execution.ErrorInfo;
import com.thoughtworks.twist.core.execution.TestListener;
import com.thoughtworks.twist.core.line.LineContent;
import com.thoughtworks.twist.core.utils.FileUtils;
import com.thoughtworks.twist.eclipse.ui.views.ScenarioExecutionView;
import com.thoughtworks.twist.messaging.event.ScenarioExecutionInfo;
import com.thoughtworks.twist.tests.Workbench;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IPatternMatchListener;
import org.eclipse.ui.console.IPatternMatchListenerDelegate;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.PatternMatchEvent;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * What a run's events become in the workbench: the Execution view, the consoles and the local
 * report.
 */
public class ExecutionResultsTest {
	private IProject project;
	/**
	 * The scenario files the events in play name.
	 */
	private IFile login, search;

	@Before
	public void createProject() throws Exception {
		project = Workbench.twistProject("results");
		login = Workbench.write(project, "scenarios/login.scn", "Login Workflow:\n# press login\n");
		search = Workbench.write(project, "scenarios/search.scn", "Search Workflow:\n# search\n");
	}

	@After
	public void deleteProject() throws Exception {
		Workbench.delete(project);
	}

	/** Sends the events of a run in which login passes and search fails at its line 2. */
	private void play(List<TestListener> listeners) {
		LineContent press = new LineContent("press login", "# press login", false), find = new LineContent("search", "# search", false);
		for (TestListener listener : listeners) {
			// Every listener gets the whole run in the order a real run sends it, before the next
			// listener.
			listener.executionStart(new CollectionExecutionInfo(Arrays.asList("login", "search")));
			listener.scenarioStart(new ScenarioExecutionInfo(login.getLocation().toOSString(), -1), 1000);
			listener.lineStart(2, press);
			listener.pass("press login");
			listener.lineEnd(2, press);
			listener.scenarioEnd(login.getLocation().toOSString(), 2000);
			listener.scenarioStart(new ScenarioExecutionInfo(search.getLocation().toOSString(), -1), 2000);
			listener.lineStart(2, find);
			// The failure and abort fall between lineStart and lineEnd of the failing line.
			listener.verificationFailed("search", new ErrorInfo("search", new AssertionError("nothing found")));
			listener.abortScenario();
			listener.lineEnd(2, find);
			listener.scenarioEnd(search.getLocation().toOSString(), 3000);
			listener.executionEnd(3000);
		}
		// The listeners update widgets asynchronously. Spinning lets them do it before the checks.
		Workbench.spin(500);
	}

	private static List<String> labels(Composite parent) {
		List<String> texts = new ArrayList<String>();
		for (CLabel label : Workbench.find(parent, CLabel.class))
			if (label.getText() != null && !label.getText().isEmpty())
				texts.add(label.getText());
		return texts;
	}

	// X8: the Execution view counts the run's scenarios, errors and failures, and lists them
	@Test
	public void theExecutionViewCountsRunsErrorsAndFailures() throws Exception {
		play(Collections.singletonList(ScenarioExecutionView.getExecutionViewListener(project, true)));
		// The private stackTraceTable is the way into the view's widgets. Its grandparent holds
		// the count labels.
		Field traces = ScenarioExecutionView.class.getDeclaredField("stackTraceTable");
		traces.setAccessible(true);
		Composite view = ((Table) traces.get(Workbench.page().findView(ScenarioExecutionView.VIEW_ID))).getParent().getParent();
		// "2/2" scenarios run, 0 errors, 1 failure, in the labels' widget order.
		assertEquals(Arrays.asList("2/2", "0", "1"), labels(view));
		List<String> results = new ArrayList<String>();
		for (Table table : Workbench.find(view, Table.class))
			for (TableItem item : table.getItems())
				results.add(item.getText());
		assertTrue(results.toString(), results.containsAll(Arrays.asList("login", "search")));
	}

	// X10: the run's events go to the Twist Console, and file.scn:line in a Java console links to the line
	@Test
	public void eventsGoToTheTwistConsoleAndScenarioLinesBecomeLinks() throws Exception {
		play(Collections.singletonList(EclipseConsoleOutputListener.getInstance()));
		String text = null;
		for (IConsole console : ConsolePlugin.getDefault().getConsoleManager().getConsoles())
			if (console.getName().equals("Twist Console"))
				text = ((TextConsole) console).getDocument().get();
		assertTrue(text, text.startsWith("Executing 2 scenarios") && text.contains("search, ") && text.contains("nothing found")
				&& text.trim().endsWith("Execution/Recording completed..."));

		// Reads the listener as the plugin declares it, so the test uses the declared regex and
		// qualifier.
		final IConfigurationElement link = Arrays.stream(Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.ui.console.consolePatternMatchListeners"))
				.filter(e -> e.getAttribute("id").equals("com.thoughtworks.twist.eclipse.ui.ScenarioPatternMatchListener")).findFirst().get();
		final IPatternMatchListenerDelegate delegate = (IPatternMatchListenerDelegate) link.createExecutableExtension("class");
		MessageConsole java = new MessageConsole("java", null);
		// The extension supplies only the delegate class, while a console takes a full
		// IPatternMatchListener.
		java.addPatternMatchListener(new IPatternMatchListener() {
			public String getPattern() {
				return link.getAttribute("regex");
			}

			public int getCompilerFlags() {
				return 0;
			}

			public String getLineQualifier() {
				return link.getAttribute("qualifier");
			}

			public void connect(TextConsole console) {
				delegate.connect(console);
			}

			public void disconnect() {
				delegate.disconnect();
			}

			public void matchFound(PatternMatchEvent event) {
				delegate.matchFound(event);
			}
		});
		// The "(file.scn:line)" shape of a Java stack trace frame.
		java.newMessageStream().println("\tat search (search.scn:2)");
		// Matching runs in the background, so the link appears some time after printing.
		assertTrue(Workbench.waitUntil(10000, () -> java.getHyperlinks().length == 1));
		java.getHyperlinks()[0].linkActivated();
		Workbench.spin(500);
		ITextEditor editor = (ITextEditor) Workbench.page().getActiveEditor();
		assertEquals(search, editor.getEditorInput().getAdapter(IFile.class));
		assertEquals(1, ((ITextSelection) editor.getSelectionProvider().getSelection()).getStartLine());
		java.destroy();
	}

	// X11: with twist.generate_local_report on, each run writes its HTML report to a folder of its own
	@Test
	@SuppressWarnings("unchecked")
	public void aRunWritesItsLocalReportWhenTheProjectAsksForIt() throws Exception {
		IFile properties = project.getFile("src/twist.properties");
		// Appended, so the project's other properties stay as they were.
		Workbench.write(project, "src/twist.properties", Workbench.read(properties)
				+ "\ntwist.generate_local_report=true\ntwist.local_report_location=local-reports\n");
		// The listeners that HookExecutionListeners gives a run before it passes the licence check.
		Method listeners = HookExecutionListeners.class.getDeclaredMethod("commonExecutionListeners", IProject.class);
		listeners.setAccessible(true);
		play((List<TestListener>) listeners.invoke(new HookExecutionListeners(null), project));
		File[] runs = new File(project.getLocation().toFile(), "local-reports").listFiles();
		assertEquals(1, runs.length);
		// One folder per run, named by its date and time in the form dddd-dd-dd,dd-dd-dd.
		assertTrue(runs[0].getName(), runs[0].getName().matches("\\d{4}-\\d\\d-\\d\\d,\\d\\d-\\d\\d-\\d\\d"));
		String index = FileUtils.readText(new File(runs[0], "index.html"));
		// From play: two scenarios, login passed, search failed.
		assertTrue(index, index.contains("Executed 2 of 2 scenarios: 1 passed, 1 failed, 0 with errors"));
		assertTrue(new File(runs[0], "search.html").exists() && new File(runs[0], "report.css").exists());
		// A project without twist.properties runs without a local report.
		properties.delete(true, null);
		play((List<TestListener>) listeners.invoke(new HookExecutionListeners(null), project));
		// Still one folder: the second run wrote no report.
		assertEquals(1, new File(project.getLocation().toFile(), "local-reports").listFiles().length);
	}
}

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
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IHyperlink;
import org.eclipse.ui.console.IPatternMatchListener;
import org.eclipse.ui.console.IPatternMatchListenerDelegate;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.PatternMatchEvent;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.jface.text.ITextSelection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * What a run's events become in the workbench: the Execution view, the consoles and the local
 * report.
 */
public class ExecutionResultsTest {
	private IProject project;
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
			listener.executionStart(new CollectionExecutionInfo(Arrays.asList("login", "search")));
			listener.scenarioStart(new ScenarioExecutionInfo(login.getLocation().toOSString(), -1), 1000);
			listener.lineStart(2, press);
			listener.pass("press login");
			listener.lineEnd(2, press);
			listener.scenarioEnd(login.getLocation().toOSString(), 2000);
			listener.scenarioStart(new ScenarioExecutionInfo(search.getLocation().toOSString(), -1), 2000);
			listener.lineStart(2, find);
			listener.verificationFailed("search", new ErrorInfo("search", new AssertionError("nothing found")));
			listener.abortScenario();
			listener.lineEnd(2, find);
			listener.scenarioEnd(search.getLocation().toOSString(), 3000);
			listener.executionEnd(3000);
		}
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
		Field traces = ScenarioExecutionView.class.getDeclaredField("stackTraceTable");
		traces.setAccessible(true);
		Composite view = ((Table) traces.get(Workbench.page().findView(ScenarioExecutionView.VIEW_ID))).getParent().getParent();
		assertEquals(Arrays.asList("2/2", "0", "1"), labels(view));
		List<String> results = new ArrayList<String>();
		for (Table table : Workbench.find(view, Table.class))
			for (TableItem item : table.getItems())
				results.add(item.getText());
		assertTrue(results.toString(), results.containsAll(Arrays.asList("login", "search")));
	}
}

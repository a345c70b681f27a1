package com.thoughtworks.twist.eclipse.ui.views.stacktrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.core.CollectionExecutionInfo;
import com.thoughtworks.twist.core.execution.ErrorInfo;
import com.thoughtworks.twist.core.execution.TestListener;
import com.thoughtworks.twist.eclipse.ui.execution.HookExecutionListeners;
import com.thoughtworks.twist.eclipse.ui.views.ScenarioView;
import com.thoughtworks.twist.eclipse.ui.views.execution.TestResult;
import com.thoughtworks.twist.messaging.event.ScenarioExecutionInfo;
import com.thoughtworks.twist.messaging.service.editor.CompositeTestListener;
import com.thoughtworks.twist.tests.Workbench;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.Test;

public class StackTraceViewTest {

	@Test // X9: a run's traces reach the view: the first error by itself, a selected result's; a scenario line opens the .scn there; copy
	public void theTracesOfARunShowAndTheirScenarioLinesOpenTheScenarios() throws Exception {
		IProject project = Workbench.twistProject("stack-trace-run");
		// The preference is saved here so the finally block can put back whatever the user had,
		// since the test switches it on.
		boolean showOnError = ToggleStackTracePopopAction.isChecked();
		try {
			String crashing = Workbench.write(project, "scenarios/crashing.scn", "Login Workflow:\n# press login\n# crash\n").getLocation().toOSString();
			IFile failingFile = Workbench.write(project, "scenarios/failing.scn", "Login Workflow:\n# verify greeting is \"Hello alice\"\n");
			String failing = failingFile.getLocation().toOSString();
			// The stack trace view shows the first error by itself only while this preference is
			// on, and the first assertion below depends on it.
			ToggleStackTracePopopAction.store().setValue("OPEN_STACKTRACE_VIEW_ON_ERROR", true);
			// A run's events, as the runner sends them, to the listeners that every run gets.
			TestListener run = new CompositeTestListener(HookExecutionListeners.standardListeners(project));
			run.executionStart(new CollectionExecutionInfo(Arrays.asList(crashing, failing)));
			run.scenarioStart(new ScenarioExecutionInfo(crashing, -1), System.currentTimeMillis());
			run.lineStart(1, null);
			run.pass("press login");
			run.lineEnd(1, null);
			run.lineStart(2, null);
			run.error("crash", new ErrorInfo("crash", new IllegalStateException("crashed")));
			run.abortScenario();
			run.lineEnd(2, null);
			run.scenarioEnd(crashing, System.currentTimeMillis());
			run.scenarioStart(new ScenarioExecutionInfo(failing, -1), System.currentTimeMillis());
			run.lineStart(1, null);
			run.verificationFailed("verify greeting", new ErrorInfo("verify greeting", new AssertionError("expected:<Hello alice> but was:<Hello null>")));
			run.abortScenario();
			run.lineEnd(1, null);
			run.scenarioEnd(failing, System.currentTimeMillis());
			run.executionEnd(System.currentTimeMillis());

			StackTraceView view = (StackTraceView) Workbench.page().findView(StackTraceView.VIEW_ID);
			// The view's table is read through its private field, so renaming "table" in
			// StackTraceView breaks this test.
			Field tableField = StackTraceView.class.getDeclaredField("table");
			tableField.setAccessible(true);
			Table trace = (Table) tableField.get(view);
			// Polls for up to 5000 ms, because the trace rows are not checked for synchronously
			// after executionEnd.
			assertTrue("the first error shows by itself", Workbench.waitUntil(5000, () -> trace.getItemCount() > 0 && trace.getItem(0).getText().contains("crashed")));

			ScenarioView scenarios = (ScenarioView) Workbench.page().findView(ScenarioView.VIEW_ID);
			Table results = Workbench.find(scenarios.getViewer().getTree().getParent(), Table.class).get(0);
			assertEquals(2, results.getItemCount());
			for (TableItem result : results.getItems()) {
				if (((TestResult) result.getData()).isFailed()) {
					// setSelection fires no selection event, so the listeners are notified by
					// hand. Only the failed result is selected.
					results.setSelection(result);
					results.notifyListeners(SWT.Selection, new Event());
				}
			}
			Workbench.spin(200);
			// After the failing result is selected, row 0 holds its assertion message instead of
			// the crash.
			assertTrue(trace.getItem(0).getText(), trace.getItem(0).getText().contains("expected:<Hello alice>"));
			for (int i = 0; i < trace.getItemCount(); i++) {
				// The row ending in "failing.scn:1" is the scenario frame. DefaultSelection is the
				// event a double-click or Enter sends.
				if (trace.getItem(i).getText().endsWith("failing.scn:1")) {
					trace.setSelection(i);
					trace.notifyListeners(SWT.DefaultSelection, new Event());
				}
			}
			Workbench.spin(300);
			ITextEditor editor = (ITextEditor) Workbench.page().getActiveEditor();
			assertEquals(new FileEditorInput(failingFile), editor.getEditorInput());
			assertEquals("verify greeting is \"Hello alice\"", ((ITextSelection) editor.getSelectionProvider().getSelection()).getText());

			view.getViewSite().getActionBars().getGlobalActionHandler(ActionFactory.COPY.getId()).run();
			Clipboard clipboard = new Clipboard(Display.getCurrent());
			String copied = (String) clipboard.getContents(TextTransfer.getInstance());
			// The Clipboard holds a native resource, so it is disposed once its contents have been
			// read.
			clipboard.dispose();
			// The copied text starts with the exception and names the scenario by its OS path plus
			// ":1".
			assertTrue(copied, copied.startsWith("java.lang.AssertionError: expected:<Hello alice>") && copied.contains(failing + ":1"));
		} finally {
			ToggleStackTracePopopAction.store().setValue("OPEN_STACKTRACE_VIEW_ON_ERROR", showOnError);
			Workbench.delete(project);
		}
	}
}

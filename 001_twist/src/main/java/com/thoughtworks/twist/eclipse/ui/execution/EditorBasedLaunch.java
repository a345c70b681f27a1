/*
 * Wraps a launch so that the editor's inline report listener, passed through
 * UIThreadTestListenerNotifier.decorate, is added to the listeners. When the editor's scenario has
 * a data table, the table-driven hook listeners for that editor are added as well. Execution is
 * then passed to the wrapped launch with the extended list.
 */
package com.thoughtworks.twist.eclipse.ui.execution;

import com.thoughtworks.twist.core.datatable.DataTable;
import com.thoughtworks.twist.core.datatable.DataTableFactory;
import com.thoughtworks.twist.core.execution.TestListener;
import com.thoughtworks.twist.eclipse.ui.editor.ScenarioEditor;
import com.thoughtworks.twist.eclipse.ui.views.execution.UIThreadTestListenerNotifier;

import java.util.List;

import org.eclipse.core.resources.IProject;

public class EditorBasedLaunch extends DecoratedLaunch {

    private final ScenarioEditor editor;

    public EditorBasedLaunch(ScenarioEditor e, ExecutionLaunch launch) {
	super(launch);
	this.editor = e;
    }

    @Override
    public void execute(IProject project, List<TestListener> listeners) {
	listeners.add(UIThreadTestListenerNotifier.decorate(editor.inlineReportListener()));

	// Uses the scenario editor given to the constructor, so the data table matches the
	// executed scenario.
	final ScenarioEditor scenarioEditor = editor;
	if (scenarioEditor != null) {
	    DataTable dataTable = DataTableFactory.getDataTable(scenarioEditor.scenarioPath());
	    // DataTable.NONE marks a scenario with no data table. In that case the table-specific
	    // hooks are not added.
	    if (dataTable != DataTable.NONE) {
		listeners.addAll(HookExecutionListeners.tableDrivenScenarioSpecificListeners(scenarioEditor));
	    }
	}
	// Called after the additions, so the wrapped launch receives every listener added above.
	super.execute(project, listeners);
    }
}

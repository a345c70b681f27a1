/*
 * View action that opens a fixture explorer for the project most recently picked in the view's
 * selection. selectionChanged records that project. run looks up the project's runtime language
 * and scenarios, builds the explorer once and caches it. A new explorer is built only when none
 * exists or the cached one has been closed. On every run the explorer is shown.
 */
package com.thoughtworks.twist.eclipse.ui.views.smartFolders.actions;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.Scenarios;
import com.thoughtworks.twist.core.assist.ListItemCache;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.PluginRegistry;
import com.thoughtworks.twist.eclipse.ui.views.explore.FixtureExplorer;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

public class FixtureExploreActionDelegate implements IViewActionDelegate {

	/**
	 * Last IProject seen in a structured selection; stays null until such a selection arrives, and
	 * is kept when a later selection holds something else.
	 */
	private IProject project;
	private FixtureExplorer fixtureExplorer;

	@Override
	public void run(IAction action) {
		RuntimeLanguage<?> runtimeLanguage = TwistCorePlugin.getDefault().runtimeLanguageFor(project);
		List<Scenario> scenariosInProject = PluginRegistry.getWorkspace().getScenariosInProject(project);
		// The language and scenario lookups above run on every call, but their results are used
		// only when a new explorer must be built; an open explorer is reused as it is.
		if (fixtureExplorer == null || fixtureExplorer.isClosed()) {
			Scenarios scenarios = new Scenarios((RuntimeLanguage)runtimeLanguage, scenariosInProject);
			ListItemCache listItemCache = ListItemCache.getCurrent();
			// The shared current cache is filled from this project's scenarios before the explorer
			// is given it.
			listItemCache.buildCache(scenarios);
			fixtureExplorer = new FixtureExplorer(project, PlatformUI.getWorkbench().getDisplay(), listItemCache, scenarios);
		}
		fixtureExplorer.show();
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			Object selectedElement = ((IStructuredSelection) selection).getFirstElement();
			if (selectedElement instanceof IProject) {
				// Only the first element is checked, so in a multi-selection a project in any
				// other position is ignored.
				project = (IProject) selectedElement;
			}
		}
	}

	@Override
	public void init(IViewPart view) {

	}


}

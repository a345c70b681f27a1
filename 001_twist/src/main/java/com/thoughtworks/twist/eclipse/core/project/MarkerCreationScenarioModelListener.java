/*
 * Scenario listener that reacts only to deletion, removing the deleted scenario's problem markers
 * through a freshly created MarkerManager; changes and table-driven renames are ignored.
 */
package com.thoughtworks.twist.eclipse.core.project;

import com.thoughtworks.twist.eclipse.core.editor.problems.MarkerManager;

import org.eclipse.core.resources.IFile;

public class MarkerCreationScenarioModelListener implements ScenarioModelListener {
	@Override public void scenarioChanged(IFile scenario) {
	}
	
	@Override public void renameTableDrivenScenario(IFile scenarioBeingRenamed, IFile renamedScenario) {
	}
	
	@Override public void scenarioDeleted(IFile scenario) {
		MarkerManager.createInstance().removeMarker(scenario);
	}
}

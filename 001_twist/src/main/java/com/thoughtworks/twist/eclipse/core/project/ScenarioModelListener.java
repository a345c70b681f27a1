/*
 * Callbacks fired when a scenario file is deleted or changed, or a table-driven scenario is
 * renamed to another file.
 */
package com.thoughtworks.twist.eclipse.core.project;

import org.eclipse.core.resources.IFile;

public interface ScenarioModelListener {
	void scenarioDeleted(IFile scenario);
	void scenarioChanged(IFile scenario);
	void renameTableDrivenScenario(IFile scenarioBeingRenamed, IFile renamedTableDrivenScenario);
}

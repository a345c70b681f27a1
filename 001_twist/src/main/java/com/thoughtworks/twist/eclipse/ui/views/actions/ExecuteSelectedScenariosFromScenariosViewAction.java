/*
 * Runs the scenario files selected in the scenarios view. doRun first refuses a selection that
 * spans several projects with an error dialog. Otherwise it looks up each file's scenario to
 * choose an execution mode, then launches the files against the first file's project.
 */
package com.thoughtworks.twist.eclipse.ui.views.actions;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.utils.FileUtils;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.PlatformUI;

public class ExecuteSelectedScenariosFromScenariosViewAction extends
		ScenarioViewActionDelegate implements IViewActionDelegate {

	@Override
	protected void doRun(final IAction action, final ISelection selection) {
		IFile[] files = FileUtils.iFilesFromSelection(selection);
		// A launch takes one project, so a selection that spans projects is stopped here before
		// any mode is derived.
		if (belongsToMultipleProjects(files)) {
			MessageDialog
					.openError(
							PlatformUI.getWorkbench()
									.getActiveWorkbenchWindow().getShell(),
							"Invalid selection.",
							"Execution of scenarios from different projects is not permitted.\nPlease select scenarios from one project.");
			return;
		}
		executionMode(selection).launch(files, files[0].getProject());
	}

	/**
	 * Compares every file's project with the first file's project and returns true at the first
	 * mismatch. Example: files from A, A, B returns true on the third file.
	 */
	private boolean belongsToMultipleProjects(final IFile[] files) {
		final IProject project = files[0].getProject();
		for (final IFile file : files) {
			if (!file.getProject().equals(project)) {
				return true;
			}
		}
		return false;
	}

    /**
     * Reads the files from the selection again. Any manual plus any automated scenario gives
     * MIXED, all manual gives ALL_MANUAL, and anything else, including no files, gives
     * ALL_AUTOMATED.
     */
    private ScenarioExecutionMode executionMode(ISelection selection) {
        IFile[] files = FileUtils.iFilesFromSelection(selection);
        boolean foundManual = false;
        boolean foundAutomated = false;
        for (IFile file:files) {
            Scenario scenario = TwistCorePlugin.getDefault().getTwistWorkspace().getScenario(file);
            if (scenario.isManual()) foundManual = true;
            else foundAutomated = true;
        }
        
        if (foundManual && foundAutomated) return ScenarioExecutionMode.MIXED;
        return foundManual?ScenarioExecutionMode.ALL_MANUAL:ScenarioExecutionMode.ALL_AUTOMATED;
    }

}

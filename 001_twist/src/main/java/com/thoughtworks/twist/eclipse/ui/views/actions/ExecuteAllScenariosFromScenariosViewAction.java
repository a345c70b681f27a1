/*
 * Launches every scenario file of the project that owns the first selected file in the scenarios
 * view. The run reaches doRun through the inherited delegate, which has already dropped project
 * nodes from mixed selections. doRun asks the Twist workspace for all of that project's scenario
 * files, picks an execution mode from the project's manual and automated scenarios, and hands the
 * files to that mode's launch.
 */
package com.thoughtworks.twist.eclipse.ui.views.actions;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.project.TwistWorkspace;
import com.thoughtworks.twist.eclipse.utils.FileUtils;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;

public class ExecuteAllScenariosFromScenariosViewAction extends
		ScenarioViewActionDelegate implements IViewActionDelegate {

	@Override
	protected void doRun(final IAction action, final ISelection selection) {
		IFile[] files = FileUtils.iFilesFromSelection(selection);
		// The first selected file decides the project; other selected files do not matter, because
		// the whole project is run.
		IProject project = files[0].getProject();
		TwistWorkspace workSpace = TwistCorePlugin.getDefault()
				.getTwistWorkspace();
		IFile[] toExecute = workSpace.getAllScenarioFilesInProject(project)
				.toArray(new IFile[] {});
		executionMode(project).launch(toExecute, project);
	}
    
    /**
     * Example: two automated scenarios and one manual gives MIXED, which prompts the user. Only
     * manual gives ALL_MANUAL. A project with no scenarios sets neither flag and gives
     * ALL_AUTOMATED.
     */
    private ScenarioExecutionMode executionMode(IProject project) {
        boolean foundManual = false;
        boolean foundAutomated = false;
        List<Scenario> scenariosInProject = TwistCorePlugin.getDefault().getTwistWorkspace().getScenariosInProject(project);
        for (Scenario scenario : scenariosInProject) {
            if (scenario.isManual())
                foundManual=true;
            else
                foundAutomated=true;
        }
        if (foundManual && foundAutomated) return ScenarioExecutionMode.MIXED;
        return foundManual?ScenarioExecutionMode.ALL_MANUAL:ScenarioExecutionMode.ALL_AUTOMATED;
    }
}

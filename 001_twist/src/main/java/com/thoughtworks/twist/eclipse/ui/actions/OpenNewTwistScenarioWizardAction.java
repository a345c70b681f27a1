/*
 * Opens the new-scenario wizard from a workbench window. run checks the workspace root first and,
 * when it holds zero projects, passes initializeWizard a wizard built by the project action
 * instead.
 */
package com.thoughtworks.twist.eclipse.ui.actions;

import com.thoughtworks.twist.eclipse.ui.wizards.NewScenarioWizard;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class OpenNewTwistScenarioWizardAction extends NewTwistResourceWizardAction implements IWorkbenchWindowActionDelegate {

	public OpenNewTwistScenarioWizardAction() {
		super();
	}

	@Override
	public void run() {
		if (ResourcesPlugin.getWorkspace().getRoot().getProjects().length == 0) {
			// No project yet: offer to create a Twist project instead
			initializeWizard(getShell(), new OpenNewTwistProjectWizardAction().createWizard());
		} else {
			// Any count of one or more projects takes this branch.
			initializeWizard(getShell(), createWizard());
		}
	}

	@Override
	protected INewWizard createWizard() {
		return new NewScenarioWizard();
	}

	public void dispose() {
		// No action required
	}
}

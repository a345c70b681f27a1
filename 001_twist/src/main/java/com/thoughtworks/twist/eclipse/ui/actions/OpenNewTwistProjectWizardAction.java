/*
 * Supplies the new-Twist-project wizard to the shared resource-wizard action and answers true to
 * the base class's empty-workspace hook; dispose has nothing to release.
 */
package com.thoughtworks.twist.eclipse.ui.actions;

import com.thoughtworks.twist.eclipse.ui.wizards.NewTwistProjectWizard;

import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class OpenNewTwistProjectWizardAction extends NewTwistResourceWizardAction implements IWorkbenchWindowActionDelegate {

	public OpenNewTwistProjectWizardAction() {
		super();
	}

	@Override
	protected INewWizard createWizard() {
		return new NewTwistProjectWizard();
	}

	public void dispose() {
		// No action required
	}

	@Override
	protected boolean doCreateProjectFirstOnEmptyWorkspace() {
		return true;
	}
}

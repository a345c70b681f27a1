/*
 * A wizard dialog that couples Cancel to Finish: each time the buttons are updated, Cancel is
 * enabled exactly when Finish is disabled, so a completed migration can only be closed with
 * Finish.
 */
package com.thoughtworks.twist.eclipse.ui.migration;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings("restriction")
public class ProjectMigrationWizardDialog extends WizardDialog {

	public ProjectMigrationWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
	}

	@Override
	public int open() {
		return super.open();
	}

	@Override
	public void updateButtons() {
		super.updateButtons();
		this.getButton(IDialogConstants.CANCEL_ID).setEnabled(!this.getButton(IDialogConstants.FINISH_ID).getEnabled());
	}
}

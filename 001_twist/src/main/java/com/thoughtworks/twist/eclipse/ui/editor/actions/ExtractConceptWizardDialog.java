/*
 * Wizard dialog with a fixed page size that labels the finish button Extract and enables it only
 * while the Next button is disabled.
 */
package com.thoughtworks.twist.eclipse.ui.editor.actions;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class ExtractConceptWizardDialog extends WizardDialog {
    ExtractConceptWizardDialog(Shell parentShell, IWizard newWizard) {
        super(parentShell, newWizard);
        setPageSize(100, 400);
    }

    @Override
    protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
        Button createButton = super.createButton(parent, id, label, defaultButton);
        // Only the finish button is relabelled; the ampersand makes E its mnemonic.
        if (id == IDialogConstants.FINISH_ID) {
            createButton.setText("&Extract");
        }
        return createButton;
    }

    @Override
    public void updateButtons() {
        super.updateButtons();
        // This runs after the base update so it overrides the wizard's own finish enablement:
        // Extract is enabled exactly when Next is disabled.
        getButton(IDialogConstants.FINISH_ID).setEnabled(!getButton(IDialogConstants.NEXT_ID).getEnabled());
    }
}

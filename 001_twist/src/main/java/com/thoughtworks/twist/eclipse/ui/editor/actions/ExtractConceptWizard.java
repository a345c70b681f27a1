/*
 * Runs a two-page JFace wizard for extracting a concept: a name page and a propagation preview
 * page both work on the model passed in. Finishing is refused with an information box when no
 * occurrence is selected for propagation; otherwise the model performs the extraction. Each
 * canFinish check shows or hides the finish button, so handleFinishButton must be given the
 * dialog's button before canFinish first runs, or a NullPointerException follows.
 */
package com.thoughtworks.twist.eclipse.ui.editor.actions;

import com.thoughtworks.twist.eclipse.core.editor.refactoring.RenameDialogStrategy;
import com.thoughtworks.twist.eclipse.ui.refactoring.ConceptNamePage;
import com.thoughtworks.twist.eclipse.ui.refactoring.ExtractConceptModel;
import com.thoughtworks.twist.eclipse.ui.refactoring.PropagationPreviewPage;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.MessageBox;

public class ExtractConceptWizard extends Wizard {
    private static final String WINDOW_TITLE = "Extract Concept";
    private RenameDialogStrategy conceptDialogStrategy;
    private ExtractConceptModel model;
    private Button finishButton;

    public ExtractConceptWizard(RenameDialogStrategy dialogStrategy, ExtractConceptModel model) {
        this.conceptDialogStrategy = dialogStrategy;
        this.model = model;
        setWindowTitle(WINDOW_TITLE);
    }

    public boolean performFinish() {
        // Returning false keeps the wizard open after the message box closes, so the user can
        // still tick an occurrence on the preview page.
        if (model.canBePropagatedOccurrences().isEmpty()) {
            showMessage("You must select atleast one matching occurrence for propagation.", SWT.ICON_INFORMATION);
            return false;
        }
        // The model's result becomes the wizard's result; false leaves the dialog open.
        return model.extractConcept();
    }

    @Override
    public void addPages() {
        // Pages are added in display order, so the name page comes before the preview page.
        ConceptNamePage newConceptPage = new ConceptNamePage(conceptDialogStrategy, model);
        addPage(newConceptPage);
        PropagationPreviewPage previewPage = new PropagationPreviewPage(model);
        addPage(previewPage);
    }

    @Override
    public boolean canFinish() {
        boolean canExtract = model.canExtract();
        // The button is hidden rather than disabled, and its parent is laid out again so the
        // change in visibility is drawn.
        finishButton.setVisible(canExtract);
        finishButton.getParent().layout();
        return canExtract;
    }

    private void showMessage(String message, int msgType) {
        MessageBox mb = new MessageBox(getShell(), SWT.OK | msgType);
        mb.setText(WINDOW_TITLE);
        mb.setMessage(message);
        mb.open();
    }

    /**
     * Stores the dialog's finish button for canFinish to show or hide.
     */
    public void handleFinishButton(Button finishButton) {
        this.finishButton = finishButton;
    }

}

/*
 * Content-assist entry that opens a wizard for inserting a new business rules table instead of
 * editing text itself. The wizard gets the scenarios model, the line number and the length to
 * replace, and does the insertion when the user completes it. Because the wizard decides what is
 * written, the proposal offers no new selection, extra info or context information, and always
 * shows the same label and table icon.
 */
package com.thoughtworks.twist.eclipse.core.editor.contentassist;

import com.thoughtworks.twist.eclipse.core.ScenariosModel;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.table.wizards.insertnew.InsertNewTableWizard;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

public class TableCompletionProposal implements ICompletionProposal {
    /**
     * Label shown in the content-assist list; it is public so other code can refer to the same
     * text.
     */
    public static final String INSERT_A_NEW_BUSINESS_RULES_TABLE = "Insert a New Business Rules Table";
    private int lineNumber;
    private final ScenariosModel scenariosModel;
    private final int lengthToReplace;

    public TableCompletionProposal(int lineNumber, int lengthToReplace, ScenariosModel scenariosModel) {
        this.lineNumber = lineNumber;
        this.lengthToReplace = lengthToReplace;
        this.scenariosModel = scenariosModel;
    }

    public void apply(IDocument document) {
        // The document is given to the wizard through initialize before the dialog opens, so the
        // wizard has it when it writes the table.
        InsertNewTableWizard wizard = new InsertNewTableWizard(scenariosModel, lineNumber, lengthToReplace);
        wizard.initialize(document);
        WizardDialog dialog = new WizardDialog(Display.getDefault().getActiveShell(), wizard);
        dialog.open();
    }

    public String getDisplayString() {
        return INSERT_A_NEW_BUSINESS_RULES_TABLE;
    }

    public Image getImage() {
        return TwistCorePlugin.getDefault().getTwistImageRegistry().get("insert_new_table_action");
    }

    public String getAdditionalProposalInfo() {
        return null;
    }

    public IContextInformation getContextInformation() {
        return null;
    }

    /**
     * A null selection tells content assist to leave the caret where it is after apply.
     */
    public Point getSelection(IDocument document) { return null; }
}

/*
 * Offers a content-assist entry that opens the reuse-existing-table wizard on the editor's
 * document when applied. The wizard is built once in the constructor from the model, the target
 * line and the length of text to replace. apply then hands the wizard the document and shows it in
 * a dialog.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.reuseexisting;

import com.thoughtworks.twist.eclipse.core.ScenariosModel;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.AbstractTableWizard;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

public class ReuseExistingTableCompletionProposal implements ICompletionProposal {
	public static final String INSERT_A_NEW_BUSINESS_RULES_TABLE = "Reuse an Existing Business Rules Table";

	private AbstractTableWizard wizard;

	public ReuseExistingTableCompletionProposal(final ScenariosModel model, final int actualLine, final int lengthToReplace) {
		wizard = new ReuseExistingTableWizard(model, actualLine, lengthToReplace);
	}

	public void apply(final IDocument document) {
		// syncExec runs the block on the UI thread and waits for it. A WizardDialog's open()
		// blocks until the dialog closes by default, so apply returns only after the wizard is
		// finished or cancelled.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				// The document must be set before the dialog opens, because the wizard's finish
				// step inserts the table into it.
				wizard.initialize(document);
				final WizardDialog dialog = new WizardDialog(Display.getDefault().getActiveShell(), wizard);
				dialog.open();
			}
		});
	}

	public String getAdditionalProposalInfo() {
		return null;
	}

	public IContextInformation getContextInformation() {
		return null;
	}

	public String getDisplayString() {
		return INSERT_A_NEW_BUSINESS_RULES_TABLE;
	}

	public Image getImage() {
		return TwistCorePlugin.getDefault().getTwistImageRegistry().get("insert_new_table_action");
	}

	public Point getSelection(final IDocument document) {
		return null;
	}
}

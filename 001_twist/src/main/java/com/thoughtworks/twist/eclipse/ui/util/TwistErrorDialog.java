/*
 * Shows an error message dialog with one OK button, tied to a help context id and carrying a
 * right-aligned custom button bar. The public constructor goes through the private one, which
 * always passes the ERROR image type and a single OK label. The help id is stored after the
 * superclass constructor returns; JFace builds a dialog's contents only when it is opened, so the
 * id is set by the time createContents reads it.
 */
package com.thoughtworks.twist.eclipse.ui.util;

import com.thoughtworks.twist.eclipse.core.utils.SWTUtils;
import com.thoughtworks.twist.eclipse.ui.help.TwistHelpSystem;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class TwistErrorDialog extends MessageDialog {

	private String helpContextId;
	
	public TwistErrorDialog(Shell shell, String title, String message, String helpContextId) {
		this(shell, title, null, message, 0, null, 0);
		this.helpContextId = helpContextId;
	}
	
	private TwistErrorDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage,
			int dialogImageType, String[] dialogButtonLabels, int defaultIndex) {
		// Whatever image type, labels and default index are passed, the dialog gets the error icon
		// and a single OK button at index 0.
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, MessageDialog.ERROR, new String[]{IDialogConstants.OK_LABEL}, 0);
	}

	protected Control createContents(Composite parent) {
		// Help is registered on the parent before the standard contents are built inside it.
		TwistHelpSystem.setHelp(parent, helpContextId);
		return super.createContents(parent);
	}
    
    /**
     * Builds its own bar instead of the default one: a single-column grid aligned right, spanning
     * three columns of the parent layout, with the help setup applied before the buttons are
     * added.
     */
    protected Control createButtonBar(Composite parent) {
        Composite buttonsBar = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(1).equalWidth(true).applyTo(buttonsBar);
        GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).span(3,1).applyTo(buttonsBar);
        SWTUtils.configureHelp(buttonsBar, getShell());
        createButtonsForButtonBar(buttonsBar);
        return buttonBar;
    }

}

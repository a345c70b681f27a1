/*
 * A modal SWT dialog that asks for a licensee and a license key, blocking in its own event loop
 * until its shell is disposed. OK copies both text fields into string fields before disposing the
 * shell, and Cancel sets a flag. open then returns either the CANCELLED sentinel or a new
 * LicenseData built from the copied strings. A help toolbar item fires a help event on the owner
 * shell, where open registered the license help context.
 */
package com.thoughtworks.twist.eclipse.ui.license;

import com.thoughtworks.twist.eclipse.ui.help.TwistHelpSystem;
import com.thoughtworks.twist.eclipse.utils.ShellConfigurer;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class LicenseInputDialog extends Dialog {

	/**
	 * Copies the field texts while the widgets still exist; once close disposes them, the Text
	 * widgets can no longer be read.
	 */
	private final class ButtonListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {
			licenseeText = licensee.getText();
			licenseKeyText = licenseKey.getText();
			close();
		}
		public void widgetSelected(SelectionEvent e) {
			widgetDefaultSelected(e);
		}
	}
	
	/**
	 * These hold the constructor values until OK replaces them with the edited text. If the window
	 * is closed any other way they stay unchanged, and open returns the passed-in values.
	 */
	private String licenseKeyText;
	private String licenseeText;
	private Text licensee;
	private Text licenseKey;
	private Button okButton;
	private Button cancelButton;
	private Shell shell;
	private boolean cancelled = false;

	/**
	 * Both strings must be non-null, because they go straight into SWT Text widgets, which reject
	 * null.
	 */
	public LicenseInputDialog(Shell parentShell, String licensee,
			String licenseKey) {
		super(parentShell);
		this.licenseeText = licensee;
		this.licenseKeyText = licenseKey;
		setText("Twist Registration");
	}

	public LicenseData open() {
		// Resetting the flag stops a second open call on the same instance from returning
		// CANCELLED left over from an earlier run.
		initState();
		// Order matters: the shell must exist before inputs and buttons are added, and the buttons
		// must exist before their listeners are attached.
		createShell();
		createInputs(shell);
		createButtons(shell);
		// Help is registered on the owner shell, not on this dialog's shell, because the help
		// toolbar item sends its event there.
		TwistHelpSystem.setHelp(getParent(), TwistHelpSystem.WIZARD_ENTER_LICENSE);
		okButton.addSelectionListener(new ButtonListener());
		cancelButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				cancelled = true;
				close();
			}

			public void widgetSelected(SelectionEvent e) {
				widgetDefaultSelected(e);
				
			}
		});
		
		new ShellConfigurer(shell, "Lincese Dialog").configureShell(500, 200);
		shell.open();

		// Main event loop
		Display display = shell.getDisplay();
		// Blocks the caller while still dispatching UI events, and ends once close, or closing the
		// window, disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		return cancelled ? LicenseData.CANCELLED : new LicenseData(licenseeText, licenseKeyText);
	}

	private void initState() {
		cancelled = false;
	}

	private Shell createShell() {
		Shell parent = getParent();
		// SYSTEM_MODAL blocks input to other windows while the prompt is open.
		shell = new Shell(parent, SWT.SYSTEM_MODAL | SWT.DIALOG_TRIM);
		shell.setLayout(new GridLayout(1, false));
		shell.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		shell.setText(getText());
		
		return parent;
	}

	private void createButtons(Shell shell) {
		Composite composite = new Composite(shell, SWT.NULL);
		// Two equal columns: the help toolbar on the left, and OK and Cancel right-aligned in a
		// nested composite 170 pixels wide.
		GridLayout layout = new GridLayout(2, true);
		composite.setLayout(layout);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		composite.setLayoutData(layoutData);
		createHelpControl(composite);
		Composite okCancelComposite = new Composite(composite, SWT.NULL);
		okCancelComposite.setLayout(new GridLayout(2, true));
		GridData okCancelLayoutData = new GridData(SWT.END, SWT.CENTER, true, false);
		okCancelLayoutData.widthHint = 170;
		okCancelComposite.setLayoutData(okCancelLayoutData);
		okButton = new Button(okCancelComposite, SWT.PUSH);
		okButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		okButton.setText("&OK");

		cancelButton = new Button(okCancelComposite, SWT.PUSH);
		cancelButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		cancelButton.setText("&Cancel");
		
		// Pressing Enter in the licensee field triggers OK.
		shell.setDefaultButton(okButton);
	}

	private void createHelpControl(final Composite parent) {
		ToolBar toolBar = new ToolBar(parent, SWT.FLAT | SWT.NO_FOCUS);
		toolBar.setLayoutData(new GridData(SWT.LEFT));
	
		// A cursor created with new must be disposed; the listener frees it together with the
		// toolbar.
		final Cursor cursor = new Cursor(parent.getDisplay(), SWT.CURSOR_HAND);
		toolBar.setCursor(cursor);
		toolBar.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				cursor.dispose();
			}
		});
	
		ToolItem item = new ToolItem(toolBar, SWT.NONE);
		item.setImage(JFaceResources.getImage("dialog_help_image"));
		item.setToolTipText(JFaceResources.getString("helpToolTip")); //$NON-NLS-1$
		// Goes two shells up: from the toolbar's shell, which is this dialog, to its parent, the
		// owner on which open set the help context.
		item.addSelectionListener(new SelectionAdapter() {
		    public void widgetSelected(SelectionEvent e) {
		        // This replicates the call in Dialog which will trigger a help request.
		        parent.getShell().getParent().notifyListeners(SWT.Help, new Event());
		    }
		});
	}

	private void createInputs(Shell shell) {
		Composite composite = new Composite(shell, SWT.NULL);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		new Label(composite, SWT.NULL).setText("Licensed &To: ");
		licensee = new Text(composite, SWT.BORDER);
		licensee.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		licensee.setText(licenseeText);

		new Label(composite, SWT.NULL).setText("License &Key: ");
		// WRAP and V_SCROLL let a long key show across several lines inside the fixed-size shell.
		licenseKey = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.BORDER
				| SWT.V_SCROLL);
		licenseKey.setText(licenseKeyText);
		licenseKey.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
	}

	private void close() {
		// Disposing the shell ends the event loop in open, and leaves the Text widgets unusable.
		shell.close();
		shell.dispose();
	}

	/**
	 * A standalone entry point that creates its own display and shell. It opens the dialog with a
	 * sample licensee and a long two-line text as the key, then a confirm box with the same text,
	 * and runs until that shell is closed.
	 */
	public static void main(String[] args) {
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new GridLayout(1, false));

		String longMsg = "Are you sure you don't want to enter the license information?\n"
				+ "Clicking 'Ok' will exit Twist. Clicking 'Cancel' will bring up the license dialog again.";

		
		LicenseInputDialog licenseDialog = new LicenseInputDialog(shell,
				"foo user", longMsg);
		licenseDialog.open();

		MessageDialog.openConfirm(shell, "Are you sure ?", longMsg);
		
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
	}
}

/*
 * Modal yes-or-no dialog confirming deletion of a named data-table column. It warns that workflow
 * parameters will be replaced by first-row values and that the step cannot be undone.
 * getUserConformance builds and shows the shell through open, then returns whether Yes was chosen.
 * The shell is created first, then the message label, then a two-column button bar holding the
 * help area and the Yes/No pair. The listeners are attached last, once both buttons exist.
 */
package com.thoughtworks.twist.eclipse.ui.editor.datatable;

import com.thoughtworks.twist.eclipse.core.utils.SWTUtils;
import com.thoughtworks.twist.eclipse.ui.util.EclipseUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ConfirmDeleteColumnDialog extends Dialog {
	private Shell dialog;
	private Button yesButton;
	private Button noButton;
	/**
	 * False by default, so closing the window without choosing either button reads as No.
	 */
	protected boolean isYesPressed;
	private final String selectedColumn;

	public ConfirmDeleteColumnDialog(Shell parent, String selectedColumn) {
		super(parent);
		this.selectedColumn = selectedColumn;
	}

	private void createUI() {
		createDialog();
		createLabel();
		createButtons();
		hookButtonEvents();
	}

	private void createLabel() {
		Label label = new Label(dialog, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		label.setText("Are you sure you want to delete \"" + selectedColumn
				+ "\" column ?"
				+ "\nDeleting a column will replace workflow parameter with values in the first row"
				+ "\n\nThis operation cannot be undone");
	}

	private void createDialog() {
		dialog = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.BORDER | SWT.MAX | SWT.MIN | SWT.TITLE | SWT.RESIZE);
		// A single-column layout stacks the message above the button bar.
		dialog.setLayout(new GridLayout(1, true));
		dialog.setText("Delete Column");
	}

	public void open() {
		createUI();
		EclipseUtil.packAndShowAtCenter(dialog);
	}

	private void createButtons() {
		Composite buttonBarComposite = createButtonBarComposite();
		// The help area is added first, so it takes the bar's first cell and the Yes/No pair the
		// second.
		addHelpToDialog(buttonBarComposite);
		Composite okCancelComposite = new Composite(buttonBarComposite, SWT.NONE);
		// TRAIL alignment pushes the Yes/No pair to the trailing edge of its cell.
		GridData layoutData = new GridData(SWT.TRAIL, SWT.CENTER, true, true);
		okCancelComposite.setLayoutData(layoutData);
		okCancelComposite.setLayout(new GridLayout(2, true));
		// Set after setLayoutData but on the shared GridData object, so the 170-pixel width still
		// takes effect.
		layoutData.widthHint = 170;
		yesButton = createButton(okCancelComposite, "&Yes", true);
		noButton = createButton(okCancelComposite, "&No", true);
		// Focus starts on No, the choice that leaves the column in place.
		noButton.setFocus();
	}

	private void addHelpToDialog(Composite buttonBarComposite) {
		SWTUtils.configureHelp(buttonBarComposite, getParent());
	}

	private Button createButton(Composite okCancelComposite, String buttonLabel, boolean enable) {
		Button button = new Button(okCancelComposite, SWT.PUSH);
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		button.setText(buttonLabel);
		button.setEnabled(enable);
		return button;
	}

	private Composite createButtonBarComposite() {
		Composite buttonBarComposite = new Composite(dialog, SWT.NONE);
		buttonBarComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		buttonBarComposite.setLayout(new GridLayout(2, true));
		return buttonBarComposite;
	}

	private void hookButtonEvents() {
		yesButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				isYesPressed = true;
				dialog.close();
			}

			public void widgetSelected(SelectionEvent e) {
				widgetDefaultSelected(e);
			}
		});

		noButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Cleared explicitly, so a No after an earlier Yes on the same instance reads as
				// No.
				isYesPressed = false;
				dialog.close();
			}

			public void widgetSelected(SelectionEvent e) {
				widgetDefaultSelected(e);
			}
		});
	}

	public boolean getUserConformance() {
		open();
		// Returns the flag as it stands once open returns.
		return isYesPressed;
	}
}

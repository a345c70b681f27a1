/*
 * Modal dialog asking how many data-table rows to insert, with typed input limited to digits and
 * values up to 99. createUI builds the shell, a row holding a label and a text box, and a single
 * OK button, then wires that button. open runs createUI and shows the shell centred.
 * getNumberOfRows calls open and returns the rows field, which the OK handler fills from the text
 * box just before closing the shell.
 */
package com.thoughtworks.twist.eclipse.ui.editor.datatable;

import com.thoughtworks.twist.eclipse.ui.util.EclipseUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AddMultipleRowsDialog extends Dialog {
	private Shell dialog;
	private Button okButton;
	protected boolean isOkPressed;
	private Text inputText;
	/**
	 * Count entered by the user, assigned only by the OK handler; it stays 0 if the shell is
	 * closed any other way.
	 */
	private int rows;
	
	public AddMultipleRowsDialog(Shell parent) {
		super(parent);
	}
	
	/**
	 * Order matters: the shell must exist before its child widgets are created, and the OK button
	 * must exist before hookButtonEvents adds a listener to it.
	 */
	private void createUI() {
		createDialog();
		Composite composite = createLabel();
		createInputTextBox(composite);
		createButtons();
		hookButtonEvents();
	}

	private Composite createLabel() {
		Composite composite = new Composite(dialog, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Two columns so the label and the text box share one row.
		composite.setLayout(new GridLayout(2, false));
		Label label = new Label(composite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		label.setText("Enter number of rows: ");
		return composite;
	}
	
	private void createDialog() {
		// APPLICATION_MODAL blocks input to the application's other windows while this shell is
		// open.
		dialog = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.BORDER | SWT.MAX | SWT.MIN | SWT.TITLE | SWT.RESIZE);
		dialog.setLayout(new GridLayout(1, true));
		dialog.setText("Insert Multiple Rows");		
	}

	public void open() {
		createUI();
		EclipseUtil.packAndShowAtCenter(dialog);
	}
	
	private void createInputTextBox(Composite composite) {
		inputText = new Text(composite, SWT.BORDER);
		GridData textLayoutData = new GridData(SWT.BEGINNING, SWT.CENTER, true, true);
		// The 20-pixel height and 30-pixel width hints fix the box's preferred size instead of
		// letting it size to its content.
		textLayoutData.heightHint = 20;
		textLayoutData.widthHint=30;
		inputText.setLayoutData(textLayoutData);
		inputText.setFocus();
		// The default of 1 is set before the verify listener is attached, so it is not screened by
		// that listener.
		inputText.setText("1");
		
		inputText.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent event) {
				// Every edit is rejected unless a rule below allows it again, which keeps letters
				// and signs out.
				event.doit = false;
				char myChar = event.character;
				// Backspace and delete (character 127) always pass, so the user can clear the
				// field, which is how it can end up empty.
				if ((myChar == '\b') || (127 == myChar))
					event.doit = true;
				if (Character.isDigit(myChar)) {
					event.doit = true;
					String text = ((Text) event.widget).getText()
							.concat(myChar + "");
					// The check appends the typed digit to the current text and parses the result:
					// with 9 present, typing 9 gives 99 and is allowed, while another 9 gives 999
					// and is rejected.
					int input = Integer.parseInt(text);
					if (input > 99)
						event.doit = false;
				}
			}
		});
	}

	private void createButtons() {
		Composite buttonBarComposite = createButtonBarComposite();
		Composite okCancelComposite = new Composite(buttonBarComposite, SWT.NONE);
		GridData layoutData = new GridData(SWT.CENTER, SWT.CENTER, true, true);
		okCancelComposite.setLayoutData(layoutData);
		okCancelComposite.setLayout(new GridLayout(1, true));
		// The width hint is set after setLayoutData but on the same GridData object, so it still
		// applies.
		layoutData.widthHint = 70;
		okButton = createButton(okCancelComposite, "&OK", true);
		// As the default button, OK also fires on Enter in the text box.
		dialog.setDefaultButton(okButton);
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
		buttonBarComposite.setLayout(new GridLayout(1, true));
		return buttonBarComposite;
	}

	private void hookButtonEvents() {
		// Both selection callbacks run the same handler, so a click and a default selection behave
		// alike.
		okButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				isOkPressed = true;
				// A field emptied with backspace gives 0 rows.
				String text = inputText.getText();
				rows = text.length() == 0 ? 0 : Integer.parseInt(text);
				dialog.close();
			}
			
			public void widgetSelected(SelectionEvent e) {
				widgetDefaultSelected(e);
			}
		});
	}
	
	/**
	 * Returns the rows field as it stands once open returns.
	 */
	public int getNumberOfRows(){
		open();
		return rows;
	}
}

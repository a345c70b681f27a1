/*
 * Asks the user for a data-table parameter name in a modal shell, offering the table's existing
 * column names while also allowing a new name to be typed. getName is the entry point: it clears
 * the confirmation flag, builds and shows the shell through open, and returns the name only when
 * OK closed it. Listeners on the combo keep parameterName and the OK button's enabled state in
 * step with the text, and the button listeners decide whether that name is reported.
 */
package com.thoughtworks.twist.eclipse.ui.datatable;

import com.thoughtworks.twist.eclipse.core.utils.SWTUtils;
import com.thoughtworks.twist.eclipse.ui.editor.datatable.DataTableWidget;
import com.thoughtworks.twist.eclipse.ui.util.EclipseUtil;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class AddParameterDialog extends Dialog {
	private Shell dialog;
	private Button okButton;
	private Button cancelButton;
    private Combo paramNameCombo;
    /**
     * Follows the combo text as it changes; cancel sets it to the empty string.
     */
    private String parameterName;
    /**
     * Set only by the OK listener; getName resets it before each open, so a shell closed any other
     * way yields an empty name.
     */
    private boolean confirmed;
	private final DataTableWidget widget;

	public AddParameterDialog(DataTableWidget widget) {
		super(widget.getShell());
		this.widget = widget;
	}

    public void open() {
		createUI();
		EclipseUtil.packAndShowAtCenter(dialog);
	}

	/**
	 * Order matters: the combo and buttons must exist before the listeners that reference them are
	 * attached.
	 */
	private void createUI() {
		createDialog();
		createTextBox();
		createButtons();
		hookButtonEvents();
		hookParameterNameTextListener();
	}

	private void createDialog() {
		dialog = new Shell(getParent(), SWT.NONE | SWT.DIALOG_TRIM
						| SWT.APPLICATION_MODAL | SWT.RESIZE);
		dialog.setLayout(new GridLayout(1, true));
		dialog.setText("Add Parameter to Data Table");
	}

	private void createTextBox() {
		Composite composite = new Composite(dialog, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout(2, false));
		createLabel(composite, "Parameter Name:", 1);
		paramNameCombo = new Combo(composite, SWT.V_SCROLL | SWT.DROP_DOWN);
		GridData comboLayoutData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
        comboLayoutData.minimumWidth = 300;
		paramNameCombo.setLayoutData(comboLayoutData);
		// Existing column names fill the drop-down, so choosing one reuses that column's data; an
		// empty column list leaves only free typing.
		List<String> columns = widget.columns();
		paramNameCombo.setItems(columns.toArray(new String[columns.size()]));
		
		String defaultText = "Note : Selecting an existing Parameter Name will use data \nfrom the corresponding column\n\nThis operation cannot be undone";
        // Span 2 makes the note take a full row under the label and combo of the two-column grid.
        createLabel(composite, defaultText, 2);
	}

	private void createLabel(Composite composite, String labelName, int span) {
		Label label = new Label(composite, SWT.NONE);
		GridData layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		layoutData.horizontalSpan = span;
		label.setLayoutData(layoutData);
		label.setText(labelName);
	}

	private void createButtons() {
		Composite buttonBarComposite = createButtonBarComposite();
		// Whatever configureHelp places goes in the bar's first column; the OK/Cancel pair fills
		// the second, aligned right.
		addHelpToDialog(buttonBarComposite);
		Composite okCancelComposite = new Composite(buttonBarComposite, SWT.NONE);
		GridData layoutData = new GridData(SWT.RIGHT, SWT.CENTER, true, true);
		okCancelComposite.setLayoutData(layoutData);
		okCancelComposite.setLayout(new GridLayout(2, true));
		// Set after the GridData is attached but still honoured, because the composite keeps this
		// same object and reads it at layout time.
		layoutData.widthHint = 170;
		// OK starts disabled and is enabled only by the combo listeners once a name exists; Cancel
		// is enabled from the start.
		okButton = createButton(okCancelComposite, "&OK", false);
		cancelButton = createButton(okCancelComposite, "&Cancel", true);
		dialog.setDefaultButton(okButton);
	}

	private void addHelpToDialog(Composite buttonBarComposite) {
		SWTUtils.configureHelp(buttonBarComposite, getParent());
	}

	private Composite createButtonBarComposite() {
		Composite buttonBarComposite= new Composite(dialog, SWT.NONE);
		buttonBarComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		buttonBarComposite.setLayout(new GridLayout(2, true));
		return buttonBarComposite;
	}

	private Button createButton(Composite okCancelComposite, String buttonLabel, boolean enable) {
		Button button = new Button(okCancelComposite,   SWT.PUSH);
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		button.setText(buttonLabel);
		button.setEnabled(enable);
		return button;
	}

	private void hookButtonEvents() {
		okButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				confirmed = true;
				dialog.close();		
			}

			public void widgetSelected(SelectionEvent e) {
				// A click and a default selection share one path, so both confirm.
				widgetDefaultSelected(e);
			}
			
		});
		
		cancelButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
                parameterName = "";
				dialog.close();		
			}

			public void widgetSelected(SelectionEvent e) {
				widgetDefaultSelected(e);
			}
			
		});
	}

    private void hookParameterNameTextListener() {

        paramNameCombo.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                // Picking a list entry takes its text and enables OK without any typing.
                parameterName = paramNameCombo.getText();
                okButton.setEnabled(true);
            }

            public void widgetDefaultSelected(SelectionEvent e) {

            }
        });

        paramNameCombo.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // Every edit re-reads the whole text: emptying it, e.g. deleting the last
                // character, clears the name and disables OK, so an empty name cannot be
                // confirmed; a name of only spaces still enables OK.
                if (paramNameCombo.getText().equals("")) {
                    parameterName = "";
                    okButton.setEnabled(false);
                } else {
                    parameterName = paramNameCombo.getText();
                    okButton.setEnabled(true);
                }
            }
        });

        // Angle brackets are not allowed in parameter names
        paramNameCombo.addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent e) {
                // The whole inserted string is compared, so a single typed '<' or '>' is removed
                // from the edit before it reaches the combo.
                if (e.text.equals("<") || e.text.equals(">")) {
                    e.text = "";
                }
            }
        });
    }

    /**
     * Opens the dialog and returns the name confirmed with OK, or "" otherwise; the value is read
     * straight after open returns.
     */
    public String getName() {
        confirmed = false;
        open();
        return confirmed ? parameterName : "";
    }
}

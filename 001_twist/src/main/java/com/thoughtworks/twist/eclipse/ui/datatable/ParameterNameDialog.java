/*
 * Modal dialog that renames a data table column. getName builds and shows the shell, then returns
 * parameterName. The OK handler sets parameterName to the field text, and the Cancel handler sets
 * it to an empty string. The field starts with the old name, and each edit is checked against the
 * widget's existing names, which disables OK and shows a message for a duplicate or empty name. A
 * verify listener drops typed angle brackets.
 */
package com.thoughtworks.twist.eclipse.ui.datatable;

import com.thoughtworks.twist.eclipse.core.utils.SWTUtils;
import com.thoughtworks.twist.eclipse.ui.editor.datatable.DataTableWidget;
import com.thoughtworks.twist.eclipse.ui.util.EclipseUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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

public class ParameterNameDialog extends Dialog {

    private Shell dialog;
    private Button okButton;
    private Button cancelButton;
    private StyledText parameterNameText;
    private String parameterName;
    private final DataTableWidget widget;
    private Label errorLabel;
    private final String oldName;

    public ParameterNameDialog(DataTableWidget widget, String oldName) {
        super(widget.getShell());
        this.widget = widget;
        this.oldName = oldName;
    }

    public void open() {
        createUI();
        EclipseUtil.packAndShowAtCenter(dialog);
    }

    private void createUI() {
        createDialog();
        createTextBox();
        createLabel();
        createErrorLabel();
        createButtons();
        hookListeners();
    }

    private void createDialog() {
        // The shell is application-modal, so other windows of the application take no input while
        // it is open.
        dialog = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.BORDER | SWT.MAX | SWT.MIN | SWT.TITLE | SWT.RESIZE);
        dialog.setLayout(new GridLayout(1, true));
        dialog.setText("Rename Column");
    }

    private void createTextBox() {
        Composite composite = new Composite(dialog, SWT.NONE);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        composite.setLayout(new GridLayout(2, false));

        Label label = new Label(composite, SWT.NONE);
        label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        label.setText("Enter Parameter Name:");

        parameterNameText = new StyledText(composite, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
        parameterNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // This initial text is set before hookListeners adds the modify listener, so it is not
        // validated and OK keeps its disabled start.
        parameterNameText.setText(oldName);
        parameterNameText.setDragDetect(true);
    }

    private void createLabel() {
        Label label = new Label(dialog, SWT.NONE);
        label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        label.setText("This operation cannot be undone");
    }

    private void createErrorLabel() {
        Composite composite = new Composite(dialog, SWT.NONE);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        composite.setLayout(new GridLayout(1, false));

        errorLabel = new Label(composite, SWT.NONE);
        errorLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    }

    private void createButtons() {
        Composite buttonBarComposite = createButtonBarComposite();
        addHelpToDialog(buttonBarComposite);
        Composite okCancelComposite = new Composite(buttonBarComposite, SWT.NONE);
        GridData layoutData = new GridData(SWT.RIGHT, SWT.CENTER, true, true);
        okCancelComposite.setLayoutData(layoutData);
        okCancelComposite.setLayout(new GridLayout(2, true));
        // widthHint is set on the same GridData object already given to the composite, so the
        // 170-pixel hint still applies to the OK and Cancel area.
        layoutData.widthHint = 170;
        // OK starts disabled and is enabled only when an edit leaves a name that is not empty and
        // not a duplicate.
        okButton = createButton(okCancelComposite, "&OK", false);
        cancelButton = createButton(okCancelComposite, "&Cancel", true);
        // As the default button, OK is the one the Enter key selects.
        dialog.setDefaultButton(okButton);
    }

    private void addHelpToDialog(Composite buttonBarComposite) {
        SWTUtils.configureHelp(buttonBarComposite, getParent());
    }

    private Composite createButtonBarComposite() {
        Composite buttonBarComposite = new Composite(dialog, SWT.NONE);
        buttonBarComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        buttonBarComposite.setLayout(new GridLayout(2, true));
        return buttonBarComposite;
    }

    private Button createButton(Composite okCancelComposite, String buttonLabel, boolean enable) {
        Button button = new Button(okCancelComposite, SWT.PUSH);
        button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        button.setText(buttonLabel);
        button.setEnabled(enable);
        return button;
    }

    private void hookListeners() {
        hookButtonEvents();
        hookParameterNameTextListener();
    }

    private void hookButtonEvents() {
        okButton.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                // Both selection paths use the same handler, so a click and a default selection
                // each store the text and close the shell.
                widgetDefaultSelected(e);
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                parameterName = parameterNameText.getText();
                dialog.close();
            }

        });
        cancelButton.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                widgetDefaultSelected(e);
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                // Cancel stores an empty string, which OK can never produce because an empty field
                // disables it. Callers can therefore tell a cancel from a rename.
                parameterName = "";
                dialog.close();
            }

        });
    }

    private void hookParameterNameTextListener() {
        parameterNameText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // The duplicate check comes first. A clash shows its message and disables OK;
                // otherwise the message is cleared and OK follows whether the field is empty.
                if (widget.isDuplicateName(parameterNameText.getText())) {
                    errorLabel.setText(new StringBuilder("A parameter with name ").append(parameterNameText.getText())
                            .append(" already exists").toString());
                    okButton.setEnabled(false);
                } else {
                    errorLabel.setText("");
                    if (parameterNameText.getText().equals("")) {
                        okButton.setEnabled(false);
                    } else {
                        okButton.setEnabled(true);
                    }
                }
            }
        });
        parameterNameText.addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent e) {
                // An insertion made up of exactly one angle bracket is replaced by an empty
                // insertion, so typing either bracket leaves the field unchanged.
                if(e.text.equals("<")||e.text.equals(">"))
                    e.text = "";
            }
        });
    }

    /**
     * getName calls open, which builds a new set of widgets, so each call shows a new dialog. A
     * shell closed other than by OK or Cancel leaves parameterName as it was.
     */
    public String getName() {
        open();
        return parameterName;
    }

}

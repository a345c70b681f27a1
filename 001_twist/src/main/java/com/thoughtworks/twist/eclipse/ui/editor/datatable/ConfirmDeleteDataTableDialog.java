/*
 * Asks the user to confirm deleting a data table and records whether Yes or No was pressed.
 * getUserConformance calls open, which builds a fresh shell, lays out the warning label and a
 * button bar, wires the buttons, then hands the shell to EclipseUtil to pack and center. Each
 * button listener sets the shared isYesPressed flag and closes the shell, and getUserConformance
 * returns that flag once open returns.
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

public class ConfirmDeleteDataTableDialog extends Dialog {

    /**
     * Created anew by createDialog on each open; it stays null until open runs, so the other
     * builders must not be called before it.
     */
    private Shell dialog;
    private Button yesButton;
    private Button noButton;
    /**
     * Starts false and is changed only by the two button listeners, so closing the shell any other
     * way leaves it as it was.
     */
    protected boolean isYesPressed;

    public ConfirmDeleteDataTableDialog(Shell parent) {
        super(parent);
    }

    /**
     * The order matters: the label and buttons need the shell as their parent, and
     * hookButtonEvents needs both buttons to exist.
     */
    private void createUI() {
        createDialog();
        createLabel();
        createButtons();
        hookButtonEvents();
    }

    private void createLabel() {
        Label label = new Label(dialog, SWT.NONE);
        label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        label.setText("Are you sure you want to delete the data table?"
                + "\nDeleting the table will replace workflow parameters with values in the first row"
                + "\n\nThis operation cannot be undone");
    }

    private void createDialog() {
        // APPLICATION_MODAL blocks input to the application's other windows while the confirmation
        // is showing.
        dialog = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.TITLE | SWT.BORDER | SWT.MIN | SWT.MAX | SWT.RESIZE);
        dialog.setLayout(new GridLayout(1, true));
        dialog.setText("Delete Data Table");
    }

    public void open() {
        createUI();
        EclipseUtil.packAndShowAtCenter(dialog);
    }

    /**
     * The bar has two equal columns: the help control fills the first, and the right-aligned
     * Yes/No composite fills the second.
     */
    private void createButtons() {
        Composite buttonBarComposite = createButtonBarComposite();
        addHelpToDialog(buttonBarComposite);
        Composite okCancelComposite = new Composite(buttonBarComposite, SWT.NONE);
        GridData layoutData = new GridData(SWT.END, SWT.CENTER, true, true);
        okCancelComposite.setLayoutData(layoutData);
        okCancelComposite.setLayout(new GridLayout(2, true));
        // This is set after setLayoutData but still applies, because the composite keeps the same
        // GridData object and reads it at layout time.
        layoutData.widthHint = 170;
        yesButton = createButton(okCancelComposite, "&Yes", true);
        noButton = createButton(okCancelComposite, "&No", true);
        // Initial focus goes to No, so a key press on opening does not confirm the delete.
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

            // widgetSelected forwards here, so a click and a default selection give the same
            // result.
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
                isYesPressed = false;
                dialog.close();
            }

            public void widgetSelected(SelectionEvent e) {
                widgetDefaultSelected(e);
            }

        });
    }

    /**
     * Builds and shows a new shell each time it is called, then reports the flag.
     */
    public boolean getUserConformance() {
        open();
        return isYesPressed;
    }
}

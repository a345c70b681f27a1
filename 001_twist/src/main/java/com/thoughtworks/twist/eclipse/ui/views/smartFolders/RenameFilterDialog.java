/*
 * Builds an SWT shell that lets the user rename the model's currently selected saved filter. The
 * constructor lays out an error label, a name field and OK/Cancel buttons, and open() shows the
 * shell centred. Every edit of the name is checked against the model, and the error label, the
 * enabled state of OK and the default button follow the result. OK renames the selected filter to
 * the trimmed text, refreshes the table selecting the new name, stores that name for
 * getSavedFilterName and closes the shell. Cancel only closes it.
 */
package com.thoughtworks.twist.eclipse.ui.views.smartFolders;

import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.ui.util.EclipseUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class RenameFilterDialog {

    /**
     * Format with two %s slots, filled with the typed name and the expression already saved under
     * that name.
     */
    private static final String DUPLICATE_FILTER_NAME = "A saved filter with the name '%s' already exists with expression '%s' ";
    private final SavedFilterModel model;
    private Shell dialog;
    private Composite parentComposite;
    private Text renameFilterText;
    private Button okButton;
    private Button cancelButton;
    private Label errorLabel;
    /**
     * Stays null until OK is pressed; Cancel or closing the window another way leaves it null.
     */
    private String savedFilterName = null;
    private final SavedFilterTable smartFoldersTable;

    public RenameFilterDialog(SavedFilterModel model, SavedFilterTable smartFoldersTable) {
        this.model = model;
        this.smartFoldersTable = smartFoldersTable;
        createShell();
        parentComposite = createParentComposite();
        errorLabel = createLabel(parentComposite, "");
        renameFilterText = createRenameFilterText(parentComposite);
        createButtons(parentComposite);
        // Runs after createButtons, so the modify listener, which reads okButton and errorLabel,
        // is attached and those fields exist. The width hint that follows is a quarter of the
        // monitor's client area (a 1920-pixel-wide area gives 480), so a long error message wraps
        // inside the label instead of stretching the shell.
        renameFilterText.setText("");
        ((GridData) errorLabel.getLayoutData()).widthHint = dialog.getMonitor().getClientArea().width / 4;
    }

    private Composite createButtonsComposite(Composite parent) {
        Composite buttonsComposite = new Composite(parent, SWT.NONE);
        GridData layoutData = new GridData(SWT.CENTER, SWT.BOTTOM, true, true);
        layoutData.horizontalSpan = 3;
        buttonsComposite.setLayoutData(layoutData);
        buttonsComposite.setLayout(new GridLayout(2, true));
        return buttonsComposite;
    }

    private void createShell() {
        dialog = new Shell(EclipseUtil.activeShell(), 16846000);

        GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
        dialog.setLayoutData(layoutData);
        GridLayout layout = new GridLayout(1, false);
        dialog.setLayout(layout);
        dialog.setText("Rename Saved Filter: " + model.selectedSmartFolder());
    }

    public void open() {
        // On each resize the error label's width hint is set to the parent composite's current
        // width and the composite is laid out again, so the wrapped message reflows with the
        // window.
        dialog.addListener(SWT.Resize, new Listener() {
            public void handleEvent(Event event) {
                Rectangle bounds = parentComposite.getBounds();
                ((GridData) errorLabel.getLayoutData()).widthHint = bounds.width;
                parentComposite.layout();
            }
        });
        dialog.setImage(TwistCorePlugin.getDefault().getTwistImageRegistry().get("twist_small"));
        EclipseUtil.packAndShowAtCenter(dialog);
    }

    private Label createLabel(Composite composite, String labelText) {
        Label label = new Label(composite, SWT.WRAP);
        GridData layoutData = new GridData(SWT.FILL, SWT.FILL, false, false);
        label.setLayoutData(layoutData);
        label.setText(labelText);
        return label;
    }

    private Text createRenameFilterText(Composite composite) {
        // The caption and the field sit side by side in their own two-column grid; the 200-pixel
        // hint sets the field's preferred width.
        Composite host = new Composite(composite, SWT.NONE);
        host.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, true));
        host.setLayout(new GridLayout(2, false));

        createLabel(host, "New &filter name:");
        Text renameFilterText = new Text(host, SWT.SINGLE | SWT.LEFT | SWT.BORDER);
        GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        layoutData.widthHint = 200;
        renameFilterText.setLayoutData(layoutData);
        return renameFilterText;
    }

    private Button createButton(Composite composite, String buttonText) {
        Button button = new Button(composite, SWT.PUSH);
        button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        button.setText(buttonText);
        return button;
    }

    private Composite createParentComposite() {
        Composite composite = new Composite(dialog, SWT.NONE);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        composite.setLayout(new GridLayout(1, true));
        return composite;
    }

    private void closeShell() {
        dialog.close();
    }

    private void createButtons(Composite composite) {
        Composite buttonsComposite = createButtonsComposite(composite);

        okButton = createButton(buttonsComposite, "&OK");
        okButton.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                // The text is trimmed on every read, so typing '  smoke ' renames to 'smoke', and
                // the table selection and getSavedFilterName use that same trimmed value. The
                // model is updated before the table is refreshed and asked to select the name.
                model.renameSmartFolder(model.selectedSmartFolder(), renameFilterText.getText().trim());

                smartFoldersTable.refreshAndSelect(renameFilterText.getText().trim());
                savedFilterName = renameFilterText.getText().trim();
                closeShell();
            }

            // Pressing Enter, which reaches a button as default selection, takes the same path as
            // a click.
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
        });

        cancelButton = createButton(buttonsComposite, "&Cancel");
        cancelButton.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                widgetDefaultSelected(e);
            }

            public void widgetDefaultSelected(SelectionEvent e) {

                closeShell();
            }
        });

        // Runs on every change to the field. The state is first reset to the valid case: OK
        // enabled, error cleared and OK as default. An invalid name, or one the model reports as a
        // duplicate, then disables OK and makes Cancel the default, so pressing Enter cannot
        // submit a rejected name.
        renameFilterText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                String folderName = ((Text) e.widget).getText().trim();
                okButton.setEnabled(true);
                errorLabel.setText("");
                Button defaultButton = okButton;
                if (model.isInvalidFolderName(folderName)) {
                    errorLabel.setText("Saved filter name cannot be empty or contain logical operators");
                    okButton.setEnabled(false);
                    defaultButton = cancelButton;
                } else if (!model.isNotDuplicateFolderName(folderName)) {
                    // Each & in the existing expression is doubled, so the label shows it
                    // literally instead of treating it as a mnemonic marker. For example, a & b
                    // displays as a & b.
                    errorLabel.setText(String.format(DUPLICATE_FILTER_NAME, folderName,
                            model.smartFolderExpressionFor(folderName).replace("&", "&&")));
                    okButton.setEnabled(false);
                    defaultButton = cancelButton;
                }
                // The layout is redone so the label's new text, which may wrap over several lines,
                // gets its space.
                parentComposite.layout();
                dialog.setDefaultButton(defaultButton);
            }
        });

        // Cancel is the default button until the first edit of the field chooses otherwise.
        dialog.setDefaultButton(cancelButton);
    }

    public static void main(String[] args) {
        RenameFilterDialog renameFilterDialog = new RenameFilterDialog(null, null);
        EclipseUtil.packAndShow(renameFilterDialog.dialog);
    }

    public String getSavedFilterName() {
        return savedFilterName;
    }
}

/*
 * Builds the OK and Cancel row of the tag dialog and enables OK only while the tag filter
 * expression is non-empty. Callers attach an OkCancelListener that receives clicks and default
 * selection from both buttons.
 */
package com.thoughtworks.twist.eclipse.ui.tagmanagement;

import com.thoughtworks.twist.eclipse.core.tagmanagement.OkCancelListener;
import com.thoughtworks.twist.eclipse.core.tagmanagement.TagSearchListener;
import com.thoughtworks.twist.eclipse.core.utils.SWTUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

class ButtonsPanel implements TagSearchListener {

    private Button okButton;
    private Button cancelButton;

    public ButtonsPanel(Composite mainPanel) {
        // Help is configured on the main panel before the buttons are created.
        createHelpControl(mainPanel);
        Composite buttonsComposite = new Composite(mainPanel, SWT.NONE);
        GridData gd_composite = new GridData(SWT.END, SWT.FILL, true, false);
        // The row is right-aligned and hinted to 170 pixels wide. Two equal-width columns keep OK
        // and Cancel the same size.
        gd_composite.widthHint = 170;
        buttonsComposite.setLayoutData(gd_composite);
        buttonsComposite.setLayout(new GridLayout(2, true));

        okButton = new Button(buttonsComposite, SWT.PUSH);
        okButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        okButton.setText("&OK");

        cancelButton = new Button(buttonsComposite, SWT.PUSH);
        cancelButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        cancelButton.setText("&Cancel");
    }

    private void createHelpControl(Composite mainPanel) {
        SWTUtils.configureHelp(mainPanel, mainPanel.getShell());
    }

    /**
     * An empty expression disables OK, and any other text, even just spaces, enables it. Until the
     * first call, OK keeps SWT's default enabled state.
     */
    public void tagsFilterChanged(String tagFilterExpression) {
        if (tagFilterExpression.length() == 0) {
            okButton.setEnabled(false);
        } else {
            okButton.setEnabled(true);
        }
    }

    /**
     * widgetSelected forwards to widgetDefaultSelected, so both a click and a default selection
     * reach the listener.
     */
    void addSelectionListener(final OkCancelListener listener) {
        okButton.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                widgetDefaultSelected(e);
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                listener.ok();
            }
        });

        cancelButton.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                widgetDefaultSelected(e);
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                listener.cancel();
            }
        });

    }
}

/*
 * Question dialog shown when a selection mixes manual and automated scenarios, with OK and Cancel
 * buttons and two radio buttons for ALL_MANUAL and ALL_AUTOMATED. Turning a radio on stores its
 * mode in selectedMode, which promptUser reads after open returns 0. If OK is pressed without
 * choosing a radio, selectedMode stays NONE.
 */
package com.thoughtworks.twist.eclipse.ui.views.actions;

import com.thoughtworks.twist.eclipse.utils.ShellConfigurer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

class UserDialog extends MessageDialog {

    private Button[] radios;
    /**
     * Package-visible so ScenarioExecutionMode.promptUser can read the choice; starts as NONE.
     */
    ScenarioExecutionMode selectedMode = ScenarioExecutionMode.NONE;
        
    public UserDialog(final Shell parentShell) {
        // Button 0, OK, is the default.
        super(parentShell, "Choose Manual/Automated tests", null, "Your selection contains both automated and manual scenarios. Select the type of scenarios you want to execute.", MessageDialog.QUESTION, new String[] {IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, 0);
    }
        
    @Override
    protected Control createCustomArea(final Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        composite.setLayout(new RowLayout());
        // The array size matches the two configureButton calls below; another mode would need a
        // larger array.
        radios = new Button[2];
        configureButton(0, ScenarioExecutionMode.ALL_MANUAL, composite);
        configureButton(1, ScenarioExecutionMode.ALL_AUTOMATED, composite);
        return composite;
    }
        
    private void configureButton(final int i, final ScenarioExecutionMode mode, final Composite shell) {
        radios[i] = new Button(shell, SWT.RADIO);
        radios[i].setText(mode.name);
        radios[i].addSelectionListener(new SelectionListener() {

            public void widgetSelected(final SelectionEvent e) {
                // An SWT radio sends events both to the button turned on and to the one turned
                // off; checking getSelection lets only the button turned on set the mode.
                if (((Button)e.widget).getSelection()) selectedMode = mode;
            }
            
            // A default selection, such as pressing Enter on the button, is handled the same way.
            public void widgetDefaultSelected(final SelectionEvent e) {
                widgetSelected(e);
            }
        });
    }
    
    @Override
    protected void constrainShellSize() {
        // After the base sizing, pack shrinks the shell to its preferred size, and ShellConfigurer
        // then gets that packed width and height with the title "Execution Option".
        super.constrainShellSize();
        getShell().pack();
        
        final ShellConfigurer shellConfigurer = new ShellConfigurer(getShell(),
                "Execution Option");
        shellConfigurer.configureShell(getShell().getBounds().width, getShell()
                .getBounds().height);
    }
}

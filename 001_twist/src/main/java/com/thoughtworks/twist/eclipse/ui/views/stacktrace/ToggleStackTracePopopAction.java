/*
 * Toolbar check box that flips a boolean in the plugin's preference store; StackTraceView reads it
 * through isChecked at execution end to decide whether to call openFirstError. Because the value
 * lives in the store, every instance shares it, and each new box starts from the stored value.
 */
package com.thoughtworks.twist.eclipse.ui.views.stacktrace;

import com.thoughtworks.twist.eclipse.ui.TwistPlugin;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ToggleStackTracePopopAction extends ControlContribution {

	public ToggleStackTracePopopAction() {
		// The class name serves as the contribution ID.
		super(ToggleStackTracePopopAction.class.getName());
	}
	
	public static boolean isChecked() {
		return store().getBoolean("OPEN_STACKTRACE_VIEW_ON_ERROR");
	}
	
	private void toggleState() {
		IPreferenceStore preferenceStore = store();
		preferenceStore.setValue("OPEN_STACKTRACE_VIEW_ON_ERROR", !preferenceStore.getBoolean("OPEN_STACKTRACE_VIEW_ON_ERROR"));
	}
	
    @Override
    protected Control createControl(Composite parent) 
    {		
    	final Button button = new Button(parent, SWT.CHECK); 
    	button.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    	button.setText("Show on error");
        button.addSelectionListener(new SelectionListener() {
			// Both events flip the stored value instead of copying the button's state, so box and
			// preference stay in step only because the box starts from the stored value below.
			public void widgetSelected(SelectionEvent e) {
				widgetDefaultSelected(e);
			}
            public void widgetDefaultSelected(SelectionEvent e) {
            	toggleState();
            }
        });
        button.setSelection(isChecked());
        return button;
    }
    
	static IPreferenceStore store() {
    	return TwistPlugin.getDefault().getPreferenceStore();
    }
}

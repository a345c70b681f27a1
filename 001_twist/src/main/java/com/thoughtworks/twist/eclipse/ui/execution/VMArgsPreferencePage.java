/*
 * A workbench preference page that edits two values in the plugin's preference store. The first is
 * a text field for default JVM launch arguments and the second is a checkbox for extra
 * autocomplete favourites in Java editing. The field editors are placed inside two titled groups.
 * Both groups are built lazily inside one shared composite under the field editor parent. The JVM
 * group also holds a link that opens a reference page in the system's default handler.
 */
package com.thoughtworks.twist.eclipse.ui.execution;

import com.thoughtworks.twist.eclipse.ui.TwistPlugin;
import com.thoughtworks.twist.eclipse.ui.help.TwistHelpSystem;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class VMArgsPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
    
    private Group jvmGroup;

    private Group otherGroup;

	private Composite parent;

    
	public VMArgsPreferencePage() {
		// GRID makes the page lay out its field editors in a grid.
		super(GRID);
		setPreferenceStore(TwistPlugin.getDefault().getPreferenceStore());
		setDescription("Manage Twist Preferences");
	}
	
    public void createFieldEditors() {
        // The preference keys are the strings given here, and field values are loaded from and
        // saved to the store under these keys. Calling jvmGroup first places the JVM group above
        // the other group.
        addField(new StringFieldEditor("DEFAULT_JVM_ARGS", "Default &JVM arguments for launching:", jvmGroup()));
        addField(new BooleanFieldEditor("ENABLE_ADDITIONAL_AUTOCOMPLETE_FAVOURTES", "Enable additional autocomplete favourites for &Java editing", otherGroup()));
    }
    
    
    public void init(IWorkbench workbench) { 
    }
    
    /**
     * Creates contents of this preference page
     *
     * @param parent the parent panel widget
     */
    protected Control createContents(Composite parent) {
        // Registers the help context id for this page before the standard contents are built.
        TwistHelpSystem.setHelp(getControl(), "com.thoughtworks.twist.help.preference_vmargs");
        return super.createContents(parent);
    }

	private Composite otherGroup() {
    	if(otherGroup == null) {
    		otherGroup = new Group(parent(), SWT.NONE);
    		otherGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    		otherGroup.setLayout(new GridLayout(1, false));
    		otherGroup.setText("Other Twist Properties: ");
    	}
		return otherGroup;
	}

	/**
	 * Both groups call this method, so it creates one composite on the first call and hands back
	 * the same one on every later call.
	 */
	private Composite parent() {
		if(parent == null) {
			parent = new Composite(getFieldEditorParent(), SWT.NONE);
			parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			parent.setLayout(new GridLayout(1, false));
		}
		return parent;
	}

	private Composite jvmGroup() {
    	if(jvmGroup == null) {
    		jvmGroup = new Group(parent(), SWT.NONE);
    		jvmGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    		jvmGroup.setLayout(new GridLayout(1, false));
    		jvmGroup.setText("JVM options: ");
    		// The link is added only when the group is first created, so it appears once and right
    		// under the group's title, before the text field that is added later.
    		hyperlink();
    	}
		return jvmGroup;
	}

	private void hyperlink() {
		String url = "http://java.sun.com/j2se/1.5.0/docs/tooldocs/windows/java.html";
		Link link = new Link(jvmGroup, SWT.NONE);
		GridData layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		// The span of 2 is set even though the group's grid has one column.
		layoutData.horizontalSpan = 2;
		link.setLayoutData(layoutData);
		link.setText("See <a>this page</a> for more info on these options.");
		link.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent selectionEvent) {
				// Program.launch passes the address to the operating system's handler. A click and
				// a default selection both go through here.
				Program.launch(url);
			}

			public void widgetSelected(SelectionEvent selectionEvent) {
				widgetDefaultSelected(selectionEvent);
			}

		});
	}

    
}

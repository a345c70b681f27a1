package com.thoughtworks.twist.eclipse.ui.configurationeditor.properties.descriptors;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class TwistTextPropertyDescriptor extends TextPropertyDescriptor implements TwistPropertyDescriptor {

	private TwistTextCellEditor editor;
	private boolean isEditorEnabled = true;
	private final String tooltipText;
	
	/**
	 * Text editor that applies each keystroke immediately and can suppress deactivation.
	 */
	private class TwistTextCellEditor extends TextCellEditor {
		private final boolean allowDeactivation;
		private Composite parent;
		public TwistTextCellEditor(Composite parent, boolean allowDeactivation) {
			super(parent);
			this.allowDeactivation = allowDeactivation;
		}
		
		@Override
		protected Control createControl(Composite parent) {
			this.parent = parent;
			Control control = super.createControl(parent);
			GridData controlLayout = new GridData(SWT.FILL, SWT.CENTER, true, false);
			// Indents the field 5 pixels inside its cell.
			controlLayout.horizontalIndent = 5;
			control.setLayoutData(controlLayout);
			control.addListener(SWT.Modify, new Listener() {
				public void handleEvent(Event event) {
					fireApplyEditorValue();
					deactivate();
				}
			});
			return control;
		}
		
		  public int getStyle() {
			    return SWT.BORDER;
			  }

		@Override
		public void deactivate() {
			if (allowDeactivation) {
				super.deactivate();
			}
		}
	}

	public TwistTextPropertyDescriptor(Object id, String displayName, String tooltipText) {
		super(id, displayName);
		this.tooltipText = tooltipText;
	}

	public CellEditor createPropertyEditor(Composite parent, boolean allowDeactivation) {
		editor = new TwistTextCellEditor(parent, allowDeactivation);
		Control editorControl = editor.getControl();
		// A null background reverts the field to the default colour.
		editorControl.setBackground(null);
		editorControl.setToolTipText(tooltipText);
		if (getValidator() != null) {
			editor.setValidator(getValidator());
		}
		// Reapplies any enabled state set before the editor was created.
		setEnabled(isEditorEnabled);
		return editor;
	}

	/**
	 * An empty string is the starting value.
	 */
	public Object getDefaultValue() {
		return "";
	}

	public void setEnabled(boolean enable) {
		isEditorEnabled = enable;
		if (editor != null) {
			setEditorEnabled(enable);
		}

	}

	/**
	 * Hides the text field's parent and removes it from the grid layout. That parent must use
	 * GridData.
	 */
	private void setEditorEnabled(boolean enable) {
		editor.parent.setVisible(enable);
		((GridData)editor.parent.getLayoutData()).exclude =  !enable;
	}

}

package com.thoughtworks.twist.eclipse.ui.configurationeditor.properties.descriptors;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Checkbox descriptor. Disabling it hides the parent composite and removes it from the grid layout
 * instead of greying it out.
 */
public class TwistCheckPropertyDescriptor extends PropertyDescriptor implements TwistPropertyDescriptor {

	private boolean value = false;
	private CheckboxCellEditor editor;
	private boolean isEditorEnabled = true;
	private Composite parent;
	private final String tooltipText;
	
	/**
	 * The default value is also the value the editor starts with.
	 */
	public TwistCheckPropertyDescriptor(Object id, String displayName, boolean defaultValue, String tooltipText) {
		super(id, displayName);
		value = defaultValue;
		this.tooltipText = tooltipText;
	}

	public CellEditor createPropertyEditor(Composite parent) {
		this.parent = parent;
		editor = new CheckboxCellEditor(parent);
		editor.setValue(value);
		if (getValidator() != null) {
			editor.setValidator(getValidator());
		}
		return editor;
	}

	public Object getDefaultValue() {
		return value;
	}

	/**
	 * When allowDeactivation is false, deactivate() does nothing, so the checkbox stays live after
	 * each change.
	 */
	public CellEditor createPropertyEditor(Composite parent, final boolean allowDeactivation) {
		this.parent = parent;
		editor = new CheckboxCellEditor(parent) {
			@Override
			public void deactivate() {
				if (allowDeactivation) {
					super.deactivate();
				}
			}
		};
		editor.setValue(value);
		editor.getControl().setToolTipText(tooltipText);
		if (getValidator() != null) {
			editor.setValidator(getValidator());
		}
		// Reapplies any enabled state set before the editor existed.
		setEnabled(isEditorEnabled);
		return editor;
	}

	/**
	 * The state is remembered so that an editor created later starts in the same state.
	 */
	public void setEnabled(boolean enable) {
		isEditorEnabled = enable;
		if (editor != null) {
			setEditorEnabled(enable);
		}
	}

	/**
	 * The parent must have GridData layout data, or the cast fails.
	 */
	private void setEditorEnabled(boolean enable) {
		parent.setVisible(enable);
		((GridData)parent.getLayoutData()).exclude =  !enable;
	}

}

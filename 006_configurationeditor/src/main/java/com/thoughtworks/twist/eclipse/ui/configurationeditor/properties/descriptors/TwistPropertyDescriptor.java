package com.thoughtworks.twist.eclipse.ui.configurationeditor.properties.descriptors;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * Extends the property sheet descriptor with a default value, creation that can control
 * deactivation, and show/hide state.
 */
public interface TwistPropertyDescriptor extends IPropertyDescriptor {

	Object getDefaultValue();
	/**
	 * When allowDeactivation is false, the editor stays active after applying a value.
	 */
	CellEditor createPropertyEditor(Composite parent, boolean allowDeactivation);
	void setEnabled(boolean value);
}

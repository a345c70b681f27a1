/*
 * Refreshes the add-parameter-to-data-table action each time its context menu opens, by storing
 * the result of its own isEnabled check. Hiding the menu does nothing.
 */
package com.thoughtworks.twist.eclipse.ui.editor.header.widgets.preconditions;

import com.thoughtworks.twist.eclipse.ui.datatable.AddPreconditionParameterToDataTableAction;

import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;

public class PreconditionParameterMenuListener implements MenuListener {
	private final AddPreconditionParameterToDataTableAction action;

	
	public PreconditionParameterMenuListener(AddPreconditionParameterToDataTableAction action) {
		this.action = action;
	}

	public void menuHidden(MenuEvent e) {
    }

	public void menuShown(MenuEvent e) {
		// Re-evaluating at show time makes the menu reflect the widget's state when it opens, not
		// when the menu was built.
		action.setEnabled(action.isEnabled());
    }
}

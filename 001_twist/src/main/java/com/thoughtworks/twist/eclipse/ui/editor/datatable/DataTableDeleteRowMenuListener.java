/*
 * Enables the delete-rows action each time its menu is shown, unless the model has at most one
 * row.
 */
package com.thoughtworks.twist.eclipse.ui.editor.datatable;

import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;

public class DataTableDeleteRowMenuListener implements MenuListener {
	private final DataTableWidgetModel model;
	private final DeleteDataTableRowsAction action;

	public DataTableDeleteRowMenuListener(DataTableWidgetModel model, DeleteDataTableRowsAction action) {
		this.model = model;
		this.action = action;
	}

	public void menuHidden(MenuEvent e) {
	}

	public void menuShown(MenuEvent e) {
		// This keeps the last remaining row from being deleted.
		if (model.rowCount() <= 1) {
			action.setEnabled(false);
		} else {
			action.setEnabled(true);
		}
	}
}

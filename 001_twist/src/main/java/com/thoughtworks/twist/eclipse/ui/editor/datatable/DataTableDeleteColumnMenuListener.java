/*
 * Enables or disables the delete-column action each time its menu is shown, based on the selected
 * column and the model's column count.
 */
package com.thoughtworks.twist.eclipse.ui.editor.datatable;

import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;

public class DataTableDeleteColumnMenuListener implements MenuListener {
	private final DataTableWidgetModel model;
	private final DeleteDataTableColumnAction deleteTableColumnAction;
	private final DataTableWidget widget;

	public DataTableDeleteColumnMenuListener(DataTableWidgetModel model, DeleteDataTableColumnAction deleteTableColumnAction, DataTableWidget widget) {
		this.model = model;
		this.deleteTableColumnAction = deleteTableColumnAction;
		this.widget = widget;
	}

	public void menuHidden(MenuEvent e) {
	}

	public void menuShown(MenuEvent e) {
		// For example, with three columns and "Name" selected, the action is enabled; with two
		// columns, or with a column starting "Execute", it is disabled.
		if(widget.getSelectedColumn().startsWith("Execute") || model.allColumns().size() <= 2) {
			deleteTableColumnAction.setEnabled(false);
		} else {
			deleteTableColumnAction.setEnabled(true);
		}
	}

}

/*
 * Enables the rename-column action each time its menu is shown, unless the selected column's name
 * starts with "Execute".
 */
package com.thoughtworks.twist.eclipse.ui.editor.datatable;

import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;

public class DataTableRenameColumnMenuListener implements MenuListener {
	private final RenameDataTableColumnAction renameDataTableColumnAction;
	private final DataTableWidget widget;

	public DataTableRenameColumnMenuListener(RenameDataTableColumnAction action, DataTableWidget widget) {
		renameDataTableColumnAction = action;
		this.widget = widget;
	}

	public void menuHidden(MenuEvent e) {
	}

	public void menuShown(MenuEvent e) {
		// The prefix test is case-sensitive, so "Execute?" is blocked but "execute" is not.
		if(widget.getSelectedColumn().startsWith("Execute")) {
			renameDataTableColumnAction.setEnabled(false);
		} else {
			renameDataTableColumnAction.setEnabled(true);
		}
	}

}

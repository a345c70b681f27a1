/*
 * Menu listener that, each time the menu opens, enables the select-all action only while some rows
 * remain unselected.
 */
package com.thoughtworks.twist.eclipse.ui.editor.datatable;

import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;

public class SelectAllRowListener implements MenuListener {
	private final SelectAllDataTableRowsAction selectAllRowsAction;
	private final DataTableWidget dataTableWidget;

	public SelectAllRowListener(SelectAllDataTableRowsAction selectAllRowsAction, DataTableWidget dataTableWidget) {
		super();
		this.selectAllRowsAction = selectAllRowsAction;
		this.dataTableWidget = dataTableWidget;
	}

	public void menuHidden(MenuEvent e) { }

	public void menuShown(MenuEvent e) {
		// For example 3 of 5 rows selected enables it; 5 of 5, or a table with no rows (0 < 0),
		// disables it.
		if (this.dataTableWidget.getSelectedDataTableRows().numberOfSelectedRows() < this.dataTableWidget.numberOfRows()) {
			this.selectAllRowsAction.setEnabled(true);
		} else {
			this.selectAllRowsAction.setEnabled(false);
		}
	}
}

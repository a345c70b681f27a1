/*
 * Menu listener that resets the enabled state of the deselect-all action each time the menu opens,
 * reading the current row selection from the data table widget.
 */
package com.thoughtworks.twist.eclipse.ui.editor.datatable;

import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;

public class DeselectAllRowListener implements MenuListener {
	private final DeselectAllDataTableRowsAction deselectAllRowsAction;
	private final DataTableWidget dataTableWidget;

	public DeselectAllRowListener(DeselectAllDataTableRowsAction deselectAllRowsAction, DataTableWidget dataTableWidget) {
		super();
		this.deselectAllRowsAction = deselectAllRowsAction;
		this.dataTableWidget = dataTableWidget;
	}

	public void menuHidden(MenuEvent e) { }

	/**
	 * Greyed out when no row is selected, since there is nothing to clear.
	 */
	public void menuShown(MenuEvent e) {
		if (this.dataTableWidget.getSelectedDataTableRows().hasNoSelection()) {
			this.deselectAllRowsAction.setEnabled(false);
		} else {
			this.deselectAllRowsAction.setEnabled(true);
		}
	}

}

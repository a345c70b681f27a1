/*
 * Menu action that inserts one empty data-table row directly below the selected row, has the
 * widget write the change back to the table, then refreshes the editor asynchronously.
 */
package com.thoughtworks.twist.eclipse.ui.editor.datatable;

import com.thoughtworks.twist.eclipse.core.editor.Editor;

import org.eclipse.jface.action.Action;

class AddDataTableRowsAction extends Action {
	private final DataTableWidget widget;
	private final Editor editor;

	public AddDataTableRowsAction(DataTableWidget widget, Editor editor) {
		this.widget = widget;
		this.editor = editor;
	}

	@Override
	public String getText() {
		return "Insert Row";
	}

	@Override
	public void run() {
		int selectionIndex = widget.getSelectionRowIndex();
		// With row 2 selected, the new row is placed at index 3.
		widget.addEmptyRow(selectionIndex + 1);
		widget.updateDataTable();
		editor.asyncRefresh();
	}
}

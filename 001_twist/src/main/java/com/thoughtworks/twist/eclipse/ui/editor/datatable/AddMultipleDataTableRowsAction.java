/*
 * Menu action that asks how many rows to add and inserts that many empty rows below the selected
 * row. The count comes from a dialog run synchronously on the display thread. After that the rows
 * are added, the widget writes the table back, and the editor refreshes asynchronously.
 */
package com.thoughtworks.twist.eclipse.ui.editor.datatable;

import com.thoughtworks.twist.eclipse.core.editor.Editor;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;

class AddMultipleDataTableRowsAction extends Action {
	private final DataTableWidget widget;
	/**
	 * Holds the dialog's answer, because the anonymous Runnable in getNumberOfRows cannot assign
	 * one of that method's local variables.
	 */
	private int numberOfRows;
	private final Editor editor;
	
	public AddMultipleDataTableRowsAction(DataTableWidget widget, Editor editor) {
		this.widget = widget;
		this.editor = editor;
	}
	
	@Override
	public String getText() {
		return "Insert Multiple Rows";
	}
	
    @Override
    public void run() {
    	int noOfRows = getNumberOfRows();
    	insertMultipleRows(noOfRows);
    	widget.updateDataTable();
    	editor.asyncRefresh();
	}

	protected void insertMultipleRows(int noOfRows) {
		int selectionIndex = widget.getSelectionRowIndex();
		// Each row goes one index further down, so they stack in order: with row 4 selected and 3
		// requested, rows land at 5, 6 and 7. A count of 0 inserts nothing, but the table is still
		// updated and refreshed.
		for (int i = 1; i <= noOfRows; i++) {
			addNewRow(selectionIndex + i);
		}
	}

	private void addNewRow(int selectionIndex) {
		widget.addEmptyRow(selectionIndex);
	}

	private int getNumberOfRows() {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				numberOfRows = new AddMultipleRowsDialog(widget.getShell()).getNumberOfRows();				
			}
		});
		return numberOfRows;
	}
}

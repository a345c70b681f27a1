/*
 * Menu action that asks the data table editor to select none of the table rows; its label is fixed
 * and run only delegates to the editor.
 */
package com.thoughtworks.twist.eclipse.ui.editor.datatable;

import com.thoughtworks.twist.eclipse.core.editor.DataTableEditor;

import org.eclipse.jface.action.Action;

public class DeselectAllDataTableRowsAction extends Action {
	private final DataTableEditor editor;

	public DeselectAllDataTableRowsAction(DataTableEditor editor) {
		this.editor = editor;

	}

	public String getText() {
		return "Deselect All Rows";
	}

	public void run() {
		this.editor.deselectAllTableRows();
	}
}

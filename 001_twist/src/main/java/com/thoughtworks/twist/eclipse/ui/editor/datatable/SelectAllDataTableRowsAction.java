/*
 * Menu action that asks the data table editor to select every table row; its label is fixed and
 * run only delegates to the editor.
 */
package com.thoughtworks.twist.eclipse.ui.editor.datatable;

import com.thoughtworks.twist.eclipse.core.editor.DataTableEditor;

import org.eclipse.jface.action.Action;

public class SelectAllDataTableRowsAction extends Action {
	private final DataTableEditor editor;

	public SelectAllDataTableRowsAction(DataTableEditor editor) {
		this.editor = editor;
	}

	public String getText() {
		return "Select All Rows";
	}

	public void run() {
		this.editor.selectAllTableRows();
	}
}

/*
 * Context-menu action that removes the selected data-table row, writes the table back and points
 * the scenario editor at a remaining row's parameters. run casts the editor, so it must be a
 * ScenarioEditor.
 */
package com.thoughtworks.twist.eclipse.ui.editor.datatable;

import com.thoughtworks.twist.core.TableRowSelection;
import com.thoughtworks.twist.core.datatable.ParameterLookup;
import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.core.utils.Resources;
import com.thoughtworks.twist.eclipse.ui.editor.ScenarioEditor;

import org.eclipse.jface.action.Action;

class DeleteDataTableRowsAction extends Action {
	private final DataTableWidget widget;
	private final Editor editor;

	public DeleteDataTableRowsAction(DataTableWidget widget, Editor editor) {
		this.widget = widget;
		this.editor = editor;
	}

	@Override
	public String getText() {
		return "Delete Row";
	}

	@Override
	public void run() {
		int selectionIndex = widget.getSelectionRowIndex();
		widget.removeSelectedRow(selectionIndex);
		widget.updateDataTable();
		TableRowSelection allRows = widget.getAllDataTableRows();
		// After removal the next row moves up to selectionIndex. For example, deleting row 1 of 3
		// shows the row that was row 2, while deleting row 2 finds nothing there and falls back to
		// row 0.
		ParameterLookup rowAtIndex = allRows.getRowWithIndex(selectionIndex);
		// Fall back to the first row when the deleted row was the last one.
		if (rowAtIndex == null) {
			((ScenarioEditor) editor).refreshScenarioWithParamsFromSpecificRow(0);
		} else {
			((ScenarioEditor) editor).refreshScenarioWithParamsFromSpecificRow(selectionIndex);
		}
		editor.refresh();
		Resources.blockUndo(editor.getDocument());
	}

}

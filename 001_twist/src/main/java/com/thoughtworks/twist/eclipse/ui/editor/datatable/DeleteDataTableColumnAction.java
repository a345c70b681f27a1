/*
 * Context-menu action that deletes the last clicked data-table column after the user confirms in a
 * dialog. The dialog runs through syncExec on the UI thread and leaves its answer in proceed,
 * which run reads after the call returns. If the user agrees, the editor deletes the column and
 * undo is blocked on the document. The widget's remembered column is reset whether the user agrees
 * or not.
 */
package com.thoughtworks.twist.eclipse.ui.editor.datatable;

import com.thoughtworks.twist.eclipse.core.editor.DataTableEditor;
import com.thoughtworks.twist.eclipse.core.utils.Resources;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;

public class DeleteDataTableColumnAction extends Action {
	private final DataTableEditor editor;

	/**
	 * Written inside the syncExec runnable and read after it returns.
	 */
	private boolean proceed;

	public DeleteDataTableColumnAction(DataTableEditor editor) {
		this.editor = editor;
	}

	@Override
	public String getText() {
		return "Delete Column";
	}

	@Override
	public void run() {
		DataTableWidget widget = editor.getWidget();
		final String selectedColumn = widget.getSelectedColumn();
		widget.getFirstRowValueForSelectedColumn(selectedColumn);

		proceed = getUserConformance(selectedColumn);

		if (proceed) {
			editor.deleteColumn(selectedColumn);
			Resources.blockUndo(editor.getDocument());
		}
		widget.resetSelectedColumn();
	}

	private boolean getUserConformance(final String selectedColumn) {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				proceed = new ConfirmDeleteColumnDialog(
						editor.getWidget().getShell(), selectedColumn)
						.getUserConformance();
			}
		});
		return proceed;
	}
}

/*
 * Listens to the column-name cell editor. It passes each change of text to a CellValidator and,
 * when the edit is applied, renames the selected column and asks for a final check.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.common.newcolumns;

import com.thoughtworks.twist.eclipse.core.editor.table.IColumn;

import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Table;

public final class CellModificationListener implements ICellEditorListener {
	private final TextCellEditor editor;
	private final CellValidator cellTextValidator;
	private final Table table;
	
	public CellModificationListener(Table table, TextCellEditor editor, CellValidator cellTextValidator) {
		this.table = table;
		this.editor = editor;
		this.cellTextValidator = cellTextValidator;
	}
	@Override
	public void applyEditorValue() {
		// Takes the first selected row. The table is created single-select, and a row must be
		// selected when the edit is applied.
		IColumn column = (IColumn)table.getSelection()[0].getData();
		column.reName(columnText());
		cellTextValidator.validateEditComplete(column);
	}

	@Override
	public void cancelEditor() {}

	@Override
	public void editorValueChanged(boolean oldValidState, boolean newValidState) {
		String value = columnText();
		if (value != null)
			this.cellTextValidator.validateTextTyped(value);
	}
	private String columnText() {
		return (String) editor.getValue();
	}
}

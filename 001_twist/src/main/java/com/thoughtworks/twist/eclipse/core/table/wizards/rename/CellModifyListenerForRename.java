/*
 * Listens to the text cell editor of the rename table and validates edits against the one selected
 * row. While the user types, the text is converted to assertion form when the row is an assertion,
 * then checked. When the value is applied, the row's RenameColumn is renamed, and completion is
 * validated only if its setter actually changed.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.rename;

import com.thoughtworks.twist.eclipse.core.editor.table.Column;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.newcolumns.CellValidator;

import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

final class CellModifyListenerForRename implements ICellEditorListener {

    private final TextCellEditor editor;
    private final CellValidator validator;
    private final Table table;

    public CellModifyListenerForRename(Table table, TextCellEditor editor, CellValidator validator) {
        this.table = table;
        this.editor = editor;
        this.validator = validator;
    }

    public void applyEditorValue() {
        RenameColumn editedColumn = getEditedColumn();
        if(editedColumn==null){
            return;
        }
        editedColumn.reName(editedText());
        // Renaming back to a name with the original setter makes isRenamed false, so no completion
        // validation runs.
        if (editedColumn.isRenamed()) {
            validator.validateEditComplete(editedColumn);
        }
    }

    private RenameColumn getEditedColumn() {
        TableItem[] selection = table.getSelection();
        // Editing needs exactly one selected row; an empty or multiple selection returns null, and
        // applyEditorValue then does nothing.
        if (selection==null || selection.length != 1){
            return null;
        }
        return (RenameColumn) selection[0].getData();
    }

    public void cancelEditor() {
    }

    public void editorValueChanged(boolean oldValidState, boolean newValidState) {
        String value = editedText();
        if (value != null) {
            validator.validateTextTyped(convertToAssertionIfNeeded(value));
        }
    }

    /**
     * A temporary Column is given the typed text and marked as an assertion when the row is one.
     * The validator therefore checks the name in the same form that RenameColumn.reName will
     * produce.
     */
    private String convertToAssertionIfNeeded(String value) {
        RenameColumn column = getEditedColumn();
        Column temp = Column.createExisting(value);
        if (column.isAssertion()) {
            temp.markAsAssertion();
        }
        return temp.getName();
    }

    private String editedText() {
        return (String) editor.getValue();
    }
}

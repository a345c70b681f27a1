/*
 * Makes only the "Column name" property editable in the rename table. getValue returns the field
 * name for that property or an empty property, and the Boolean assertion flag otherwise. modify
 * renames the column and then refreshes the whole viewer.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.rename;

import com.thoughtworks.twist.eclipse.core.editor.table.IColumn;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.TableItem;

class CellModifierForTableRename implements ICellModifier {

    private final TableViewer tableViewer;

    public CellModifierForTableRename(TableViewer tableViewer) {
        this.tableViewer = tableViewer;
    }

    public boolean canModify(Object element, String property) {
        return "Column name".equals(property);
    }

    public Object getValue(Object element, String property) {
        IColumn column = (IColumn) element;
        if (isColumnName(property)) {
            return column.getFieldName();
        } else
            return column.isAssertion();
    }

    private boolean isColumnName(String property) {
        // An empty property name is treated as the name column as well, although canModify accepts
        // only "Column name".
        return "".equals(property) || "Column name".equals(property);
    }

    public void modify(Object element, String property, Object value) {
        String typedValue = (String) value;
        // modify receives the TableItem rather than the row object, so the IColumn is read from
        // its data. The value must be a String.
        IColumn column = (IColumn) ((TableItem) element).getData();
        if (isColumnName(property)) {
            column.reName(typedValue);
        }
        tableViewer.refresh();
    }
}

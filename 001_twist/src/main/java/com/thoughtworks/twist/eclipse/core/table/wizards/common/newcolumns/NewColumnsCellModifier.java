/*
 * Lets the viewer read and write the cells of a column row. The name cell maps to the column's
 * name, and every other cell maps to its default value.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.common.newcolumns;

import com.thoughtworks.twist.eclipse.core.editor.table.IColumn;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.TableItem;

public class NewColumnsCellModifier implements ICellModifier {
	public static final String FIELD_NAME = "Column Name";
	public static final String DEFAULT_VALUE = "Default Value";
	
	private final TableViewer viewer;

	public NewColumnsCellModifier(TableViewer viewer) {
		this.viewer = viewer;
	}
	
	@Override
	public boolean canModify(Object element, String property) {
		return true;
	}

	@Override
	public Object getValue(Object element, String property) {
		IColumn column = (IColumn) element;
		if (isColumnName(property)) return column.getName();
		else return column.defaultValue();
	}

	/**
	 * Both the empty property, which is the single column name NewColumns uses by default, and
	 * FIELD_NAME select the name cell.
	 */
	private boolean isColumnName(String property) {
		return "".equals(property) || FIELD_NAME.equals(property);
	}
	
	@Override
    public void modify(Object element, String property, Object value) {
		String typedValue = (String) value;
		// The viewer passes the row's TableItem here rather than the element, so the IColumn is
		// read from the item's data.
		IColumn column = (IColumn) ((TableItem) element).getData();
        if (isColumnName(property)) column.reName(typedValue);
        else column.setDefaultValue(String.valueOf(value));
        viewer.refresh();
    }

}

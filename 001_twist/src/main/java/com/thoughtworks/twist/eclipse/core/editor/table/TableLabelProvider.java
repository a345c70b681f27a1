package com.thoughtworks.twist.eclipse.core.editor.table;

import com.thoughtworks.twist.core.elements.TableRow;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Shows the cells of a rules table row; a row with fewer cells than the table has columns shows
 * the missing ones empty.
 */
public class TableLabelProvider extends LabelProvider implements ITableLabelProvider {

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		TableRow row = ((TableRowModel) element).row;
		// A short row shows empty text past its last cell instead of reading beyond the end of the
		// row.
		if (columnIndex >= row.cells().size()) {
			return "";
		}
		return row.getTextAt(columnIndex);
	}
}

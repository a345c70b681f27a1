/*
 * Connects edits in the data-table viewer to the row objects and to listeners. The Execute column
 * reads and sets a row's execute flag; every other column holds a parameter value. A changed
 * parameter value is written into the row, the whole model is converted to a DataTable, and each
 * listener is told which row changed. The viewer is then refreshed.
 */
package com.thoughtworks.twist.eclipse.ui.editor.datatable;

import com.thoughtworks.twist.core.datatable.DataTable;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.TableItem;

class CellModifier implements ICellModifier {
	private final TableViewer tableViewer;
	private final DataTableWidgetModel model;
	private final DataTableModificationListener[] listeners;

	public CellModifier(TableViewer tableViewer, DataTableWidgetModel model, DataTableModificationListener... listeners) {
		this.tableViewer = tableViewer;
		this.model = model;
		this.listeners = listeners;
	}

	public boolean canModify(Object element, String property) {
		// Every column except Execute accepts cell editing.
		return !Columns.EXECUTE.equals(property);
	}

	public Object getValue(Object element, String property) {
		TableRow row = (TableRow) element;
		if (Columns.EXECUTE.equals(property))
			return Boolean.valueOf(row.isSelected());
		
		int column = model.columnIndexOf(property);
		return row.get(column);
	}

	public void modify(Object element, String property, Object value) {
		// Here the element is the TableItem, so the row is taken from its data; getValue instead
		// receives the row itself.
		TableRow row = (TableRow) ((TableItem) element).getData();
		if (Columns.EXECUTE.equals(property))
			row.setExecute(value.equals(Boolean.TRUE));
		else {
			// The model's column index is reduced by one before use as the row's value index, so a
			// column at model index 2 updates row value 1.
			int index = model.columnIndexOf(property) - 1;
			int rowNo = model.rowNumber(row);
			// The row is updated and listeners are told only when the row does not already have
			// the new value.
			if (!row.hasValue(index, String.valueOf(value))) {
				// String.valueOf turns a null value into the text "null".
				row.update(index, String.valueOf(value));
				DataTable dataTable = model.asDataTable();
				notifyAllListeners(index, rowNo, dataTable);
			}
		}
		// The refresh runs even when nothing changed, but it is skipped if a listener threw.
		tableViewer.refresh();
	}

	private void notifyAllListeners(int index, int rowNo, DataTable dataTable) {
		Exception lastKnownException = null;
		// Every listener is called even if an earlier one fails. Only the last exception is
		// rethrown, wrapped, and any earlier ones are dropped.
		for (DataTableModificationListener listener : listeners) {
			try {
			    listener.tableChanged(dataTable, rowNo);
            } catch (Exception e) {
            	lastKnownException = e;
            }
		}
		if (lastKnownException != null)
			throw new RuntimeException(lastKnownException);
	}
}

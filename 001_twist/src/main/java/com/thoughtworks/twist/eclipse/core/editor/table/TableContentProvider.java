/*
 * Feeds scenario table rows to a TableViewer and writes cell edits back. inputChanged wraps each
 * row in a numbered TableRowModel. getValue and modify turn a column property into its header
 * index. modify skips unchanged text; otherwise the element's updateCell builds a new row and
 * notifies the line listener, and the model and viewer item are then updated.
 */
package com.thoughtworks.twist.eclipse.core.editor.table;

import com.thoughtworks.twist.core.elements.Table;
import com.thoughtworks.twist.core.elements.TableRow;
import com.thoughtworks.twist.core.line.LineChangeListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.TableItem;

public class TableContentProvider implements IStructuredContentProvider,ICellModifier {
	private Table table;
	private List<TableRowModel> model;
	private TableViewer viewer;
	private LineChangeListener listener;
	public TableContentProvider(LineChangeListener lineChangeListener) {
		this.listener=lineChangeListener;
	}

	public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		viewer = (TableViewer)v;
		if(newInput == null) {
			return;
		}
		table = (Table) newInput;
		List<TableRow> rows = table.getRows();
		this.model = new ArrayList<TableRowModel>();
		// Row numbers start at 1, so the third row is numbered 3.
		int rowNo = 1;
		for (TableRow row : rows) {
			this.model.add( new TableRowModel(rowNo, row));
			rowNo++;
		}
	}
	public void dispose() {
	}
	public Object[] getElements(Object parent) {
		return model.toArray();
	}
	public boolean canModify(Object element, String property) {
		return true;
	}
	/**
	 * The header index comes from the property name; a repeated header name maps to its first
	 * column.
	 */
	public Object getValue(Object element, String property) {
		int columnIndex  = table.header().indexOf(property);
		return ((TableRowModel) element).row.getTextAt(columnIndex);
	}
	public void modify(Object element, String property, Object value) {
		// Here JFace passes the TableItem rather than the model, so the model is read from its
		// data.
		TableItem item = (TableItem) element;
        if(item == null) {
            return;
        }
		int columnNumber  = table.header().indexOf(property);
		TableRowModel rowModel = (TableRowModel) item.getData();
		if(rowModel.row.getTextAt(columnNumber).equals(value)) {
			return;
		}
		TableRow oldRow = rowModel.row;
		TableRow newRow = table.updateCell(oldRow,rowModel.rowNumber(),columnNumber,String.valueOf(value),listener);
		// The model takes the new row and repaints its item only when a viewer is bound.
		if(viewer != null) {
			rowModel.updateRow(newRow);
			viewer.update(rowModel, null);
		}
	}
	
}

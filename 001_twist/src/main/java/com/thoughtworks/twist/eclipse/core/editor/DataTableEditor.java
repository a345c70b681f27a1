/*
 * An Editor that also hosts a data table widget. It reacts to a row being selected with that row's
 * parameter lookup, and manages the table's columns, row selection, refresh and disposal.
 */
package com.thoughtworks.twist.eclipse.core.editor;

import com.thoughtworks.twist.core.datatable.ParameterLookup;
import com.thoughtworks.twist.eclipse.ui.editor.datatable.DataTableWidget;

public interface DataTableEditor extends Editor {
	void dataTableRowSelected(int row, ParameterLookup parameterLookup);
	void refreshDataTable();
	DataTableWidget getWidget();
	void renameColumn(String columnName, String newName);
	void deleteColumn(String columnName);
	void disposeDataTable();
	void selectAllTableRows();
	void deselectAllTableRows();
}

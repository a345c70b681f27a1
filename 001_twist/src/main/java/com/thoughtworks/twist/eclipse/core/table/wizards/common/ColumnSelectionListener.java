/*
 * Receives selection, deselection and double-click events for columns in a table view.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.common;

import com.thoughtworks.twist.eclipse.core.editor.table.Column;

interface ColumnSelectionListener
{

	public void selectedColumn(Column column, int columnId);

	public void deSelectedColumn();

	public void doubleClickColumn(Column column,int columnId);

}

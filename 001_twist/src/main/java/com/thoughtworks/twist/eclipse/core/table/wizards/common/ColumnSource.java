/*
 * Gives access to a set of table columns and the column currently selected.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.common;

import com.thoughtworks.twist.eclipse.core.editor.table.Column;
import com.thoughtworks.twist.eclipse.core.editor.table.IColumn;

import java.util.Collection;

public interface ColumnSource
{

	public IColumn getSelectedColumn();

	public Collection<Column> getColumns();
	

}

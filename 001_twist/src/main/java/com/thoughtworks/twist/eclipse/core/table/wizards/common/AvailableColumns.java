/*
 * Shows the columns a fixture already offers, in a titled group that wraps a ColumnsInTableView.
 * It registers itself with the mediator when its controls are created. Except for
 * getExistingColumns, every method passes straight through to the wrapped table view, so the table
 * must be created before listeners or input are added.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.common;

import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.eclipse.core.editor.table.Column;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class AvailableColumns
{
	private ColumnsInTableView columnsTable;

	public AvailableColumns(ColumnsInTableView columnsWidget)
	{		
		columnsTable = columnsWidget;
	}
	
	/**
	 * Gives the group a minimum height of 200 pixels and registers with the mediator only after
	 * the table widget exists.
	 */
	public void createPartControl(Composite parent, Mediator mediator, Language language) {
		Group group = new Group(parent, SWT.NONE);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		layoutData.minimumHeight = 200;
		group.setLayoutData(layoutData);
		group.setLayout(new GridLayout(1, false));
        columnsTable.createPartControl(group);
        mediator.register(this);
        group.setText("Available columns in Fixture");
    }

	
	/**
	 * Returns a new list holding only the columns marked as existing, in the table's iteration
	 * order.
	 */
	public List<Column> getExistingColumns()
	{
		List<Column> existingColumns = new ArrayList<Column>();
		for (Column column : columnsTable)
		{
			if (column.isExisting())
			{
				existingColumns.add(column);
			}
		}
		return existingColumns;
	}

	
	public void addSelectionListener(ColumnSelectionListener listener)
	{
		columnsTable.addSelectionListener(listener);
	}
	
	public void removeColumn(Column column)
	{
		columnsTable.removeColumn(column);
	}

	public Column getSelectedColumn()
	{
		return columnsTable.getSelectedColumn();
	}

	public void notifyUserAddedColumnsChanged(Collection<Column> collection) {
		columnsTable.notifyUserAddedColumnsChanged(collection);
	}

	public void setInput(List<Column> existingColumns){
		columnsTable.setInput(existingColumns);
	}
	
	
}

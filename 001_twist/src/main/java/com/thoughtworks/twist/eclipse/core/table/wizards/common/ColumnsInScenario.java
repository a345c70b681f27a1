/*
 * Shows the columns chosen for the scenario in a two-column group: the table, then the up/down
 * buttons beside it. createPartControl saves the mediator, builds the table, registers with the
 * mediator, then adds the buttons and listeners. Each move reorders the table, updates which
 * buttons are enabled and sends the new order to the mediator. Selection changes only update the
 * buttons. Other methods pass through to the table.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.common;

import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.eclipse.core.editor.table.Column;

import java.util.Collection;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class ColumnsInScenario implements ColumnSource
{
	
	private ColumnsInTableView newColumnsTable;
	private Mediator mediator;
	private UpDownButtonsComposite upDown;

	public ColumnsInScenario(ColumnsInTableView columnsTable)
	{
		newColumnsTable = columnsTable;
	}
	
	@Override
	public Collection<Column> getColumns()
	{
		return newColumnsTable.getColumns();
	}

	@Override
	public Column getSelectedColumn()
	{
		return newColumnsTable.getSelectedColumn();
	}

	public void createPartControl(Composite parent, Mediator mediator, Language language) {
		// Saved before the listeners are created, because the move handlers read this field.
		this.mediator = mediator;
		Group group = new Group(parent, SWT.NONE);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		layoutData.minimumHeight = 200;
		group.setLayoutData(layoutData);
		group.setLayout(new GridLayout(2, false));
		group.setText("Columns in Scenario");
        newColumnsTable.createPartControl(group);
        mediator.register(this);
        initializeCustomComponents(group);
    }
	
	public void setInput(Set<Column> columns)
	{
		newColumnsTable.setInput(columns);
	}

	/**
	 * Must run after the table widget exists, because it adds a selection listener to that table.
	 */
	protected void initializeCustomComponents(Group group)
	{
		upDown = new UpDownButtonsComposite();
		upDown.createPartControl(group);
		upDown.addUpDownListener(new UpDownButtonsComposite.UpDownListener(){

			@Override
			public void moveDown()
			{
				newColumnsTable.moveDown();
				armControlls();
				mediator.notifyUserAddedColumnsOrderChanged(getColumns());
			}

			@Override
			public void moveUp()
			{
				newColumnsTable.moveUp();
				armControlls();
				mediator.notifyUserAddedColumnsOrderChanged(getColumns());
			}});
		
		newColumnsTable.addSelectionListener(new ColumnSelectionListener(){

			@Override
			public void deSelectedColumn()
			{
				armControlls();
			}

			@Override
			public void doubleClickColumn(Column column,int columnId)
			{
			}

			@Override
			public void selectedColumn(Column column,int columnId)
			{
				armControlls();
			}});
	}

	/**
	 * The empty-list branch does not return, so the index checks below always set both buttons
	 * again. With three columns, index 0 enables only down and index 2 enables only up.
	 */
	protected void armControlls()
	{
		if (newColumnsTable.columns().isEmpty())
		{
			upDown.upEnabled(false);
			upDown.downEnabled(false);
		}
		int index = newColumnsTable.getSelectionIndex();
		upDown.upEnabled(isNotFirstElement(index));
		upDown.downEnabled(isNotLastElement(index));
	}

	private boolean isNotLastElement(int index)
	{
		// True only for an index from zero up to the second-to-last position, so a negative index
		// disables down.
		if (index >= 0 && index < newColumnsTable.columns().size() - 1)
		{
			return true;
		}
		return false;
	}

	private boolean isNotFirstElement(int index)
	{
		if (index > 0)
		{
			return true;
		}
		return false;
	}

	public void addSelectionListener(ColumnSelectionListener listener) {
		newColumnsTable.addSelectionListener(listener);
	}


	public void notifyUserAddedColumnsChanged(Collection<Column> collection) {
		newColumnsTable.notifyUserAddedColumnsChanged(collection);
	}
	public void clear() {
		newColumnsTable.clear();
	}
	
	public void removeColumn(Column column)
	{
		newColumnsTable.removeColumn(column);
	}

	public void addColumn(Column column){
		newColumnsTable.addColumn(column);
	}
}

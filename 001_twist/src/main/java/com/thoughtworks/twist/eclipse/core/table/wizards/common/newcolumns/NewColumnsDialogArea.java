/*
 * Lays out the dialog body as a two-column grid, with the NewColumns table on the left and the
 * add/remove buttons on the right, all sharing one NewColumnsMediator. It also serves as a
 * ColumnSource by reading the current selection and columns straight from the NewColumns table.
 * The buttons are created, and so register with the mediator, only when createPartControl runs.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.common.newcolumns;

import com.thoughtworks.twist.eclipse.core.editor.table.Column;
import com.thoughtworks.twist.eclipse.core.editor.table.IColumn;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.ColumnSource;

import java.util.Collection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class NewColumnsDialogArea implements ColumnSource {
	
	private NewColumnsMediator newColumnsMediator;
	private NewColumns newColumns;
	private AddRemoveColumnsButtons addRemoveButtons;
	
	public NewColumnsDialogArea(NewColumnsMediator newColumnsMediator, NewColumns table) {
		this.newColumnsMediator = newColumnsMediator;
		this.newColumns = table;
	}

	public void createPartControl(final Composite parent) {
		Composite tableContainer = createTableLayout(parent);
		// Creation order fixes placement: in the two-column grid the table takes the first cell
		// and the buttons take the second.
		addColumnsWidgetToLeftSide(tableContainer);
		addButtonsToRightSide(tableContainer);
    }

	private void addButtonsToRightSide(Composite tableContainer) {
		addRemoveButtons = new AddRemoveColumnsButtons(newColumnsMediator);
		addRemoveButtons.createPartControl(tableContainer);
	}

	private void addColumnsWidgetToLeftSide(Composite tableContainer) {
		newColumns.createPartControl(tableContainer);
	}

	private Composite createTableLayout(final Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        container.setLayoutData(gridData);
        container.setLayout(new GridLayout(1, false));
        // An outer one-column container holds the inner two-column grid.
        Composite tableContainer= new Composite(container,SWT.NONE);
        tableContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tableContainer.setLayout(new GridLayout(2, false));
		return tableContainer;
	}

	@Override
	public IColumn getSelectedColumn() {
		return newColumns.getSelectedColumn();
	}

	@Override
	public Collection<Column> getColumns() {
		return this.newColumns.getColumns();
	}
}

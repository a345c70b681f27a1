/*
 * Coordinates the table wizard's parts: the available list, the scenario list, the move buttons,
 * the grid composite and the wizard page each register here, and cross-part calls go through these
 * fields. Choosing a fixture fills the available list from its table members and empties the
 * scenario list. A selection in either list enables or disables the matching move button, and a
 * double-click performs the move when it is allowed. Every change ends by asking the page to
 * update its state. The handlers use the fields without null checks, so all five parts must be
 * registered before events arrive. Subclasses supply the add/remove dialog.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.common;

import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.eclipse.core.ScenariosModel;
import com.thoughtworks.twist.eclipse.core.editor.table.Column;
import com.thoughtworks.twist.eclipse.core.editor.table.IColumn;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Shell;

public abstract class Mediator implements TableSelectionListener, CanFinishProvider {
	protected AvailableColumns availableColumns;
	protected ColumnsInScenario columnsInScenarioTable;
	protected MoveColumnsComposite moveColumnsComposite;
	protected Fixture selectedTableFixture = null;
	protected ExistingVsNewColumnsGridComposite existingVsNewColumnsWidget;
	protected AbstractTableWizardPage wizardPage;
	protected final ScenariosModel scenariosModel;

	public Mediator(ScenariosModel scenariosModel) {
		this.scenariosModel = scenariosModel;
	}

	/**
	 * Methods that let the various parts of the table wizard communicate with
	 * each other.
	 */
	public void register(AvailableColumns availableColumns) {
		this.availableColumns = availableColumns;
		this.availableColumns.addSelectionListener(new ColumnSelectionListener() {
			public void selectedColumn(Column column, int index) {
				// Enables >> only for a column that is not user-added and is not already in the
				// scenario table.
				moveColumnsComposite.enableMoveToRight(canMoveRight(column));
			}

			public void deSelectedColumn() {
				moveColumnsComposite.enableMoveToRight(false);
			}

			public void doubleClickColumn(Column column, int index) {
				if (canMoveRight(column)) {
					moveColumnRight();
				}
			}
		});
	}

	public void register(ColumnsInScenario columnsInNewTable) {
		this.columnsInScenarioTable = columnsInNewTable;
		this.columnsInScenarioTable.addSelectionListener(new ColumnSelectionListener() {
			public void selectedColumn(Column column, int index) {
				// Enables << only for columns that report isExisting.
				moveColumnsComposite.enableMoveToLeft(canMoveLeft(column));
			}

			public void deSelectedColumn() {
				moveColumnsComposite.enableMoveToLeft(false);
			}

			public void doubleClickColumn(Column column, int index) {
				if (canMoveLeft(column)) {
					moveColumnLeft();
				}
			}
		});
	}

	public void register(MoveColumnsComposite moveColumnsComposite) {
		this.moveColumnsComposite = moveColumnsComposite;
	}

	public void register(ExistingVsNewColumnsGridComposite widget) {
		this.existingVsNewColumnsWidget = widget;
	}

	public void register(AbstractTableWizardPage widget) {
		this.wizardPage = widget;
	}

	/**
	 * Gets the columns that will be added to the scenario table; it consists of
	 * new columns created by the user, as well as the columns selected from the
	 * already created table
	 *
	 * @return a List of the columns that have been added to the currently
	 * configured table.
	 */
	public List<Column> getFullSetOfColumns() {
		// A copy in scenario-table order, so callers can change it without touching the view's
		// set.
		return new ArrayList<Column>(this.columnsInScenarioTable.getColumns());
	}
	/**
	 * Gets the newly added columns by the user -- these do not include the
	 * columns that were already defined in the fixture that is being used for
	 * this table
	 *
	 * @return a List of the user added columns
	 */
	public List<Column> getNewlyAddedColumns() {

		Collection<Column> selectedColumns = columnsInScenarioTable.getColumns();
		List<Column> newColumns = new ArrayList<Column>();

		for (Column column : selectedColumns) {
			if (column.isUserAdded()) {
				newColumns.add(column);
			}
		}
		return newColumns;
	}

	public void updateColumnsInScenarioTable(Set<Column> columns) {
		// setInput clears the view's set and refills it, keeping the given order.
		this.columnsInScenarioTable.setInput(columns);
	}

	public List<Column> getExistingColumns() {
		return availableColumns.getExistingColumns();
	}

	public Fixture getSelectedTable() {
		return selectedTableFixture;
	}

	public abstract void showAddRemoveColumnsDialog(String tableName, Shell shell);

	public void notifyUserAddedColumnsChanged(Collection<Column> collection) {
		availableColumns.notifyUserAddedColumnsChanged(collection);
		columnsInScenarioTable.notifyUserAddedColumnsChanged(collection);
		wizardPage.notifyUpdatePageState();
	}

	public void notifyUserAddedColumnsOrderChanged(Collection<Column> collection) {
		wizardPage.notifyUpdatePageState();
	}

	public void tableSelected(IProject project, Fixture table) {

		// A null fixture is ignored and leaves all current state unchanged.
		if (table == null) {
			return;
		}
		this.selectedTableFixture = table;

		this.existingVsNewColumnsWidget.notifyTableChanged(table.fixtureName());

		updateAvailableColumns(project, table);
		// Emptied so columns chosen for the previous fixture do not carry over to the new one.
		columnsInScenarioTable.clear();
		wizardPage.notifyUpdatePageState();
	}

	protected void updateAvailableColumns(IProject project, Fixture table) {
		Language language = scenariosModel.getLanguage();
		List<Column> existingColumns = new ArrayList<Column>();
		// Each table member name is converted to a column name by the language and wrapped as an
		// existing column, in member order.
		for (String setter : scenariosModel.runtimeLanguage().tableMembersFor(table)) {
			String existingColumInFixture = language.fromElementName(setter);
			Column existingColumn = Column.createExisting(existingColumInFixture);
			existingColumns.add(existingColumn);
		}

		availableColumns.setInput(existingColumns);
	}
	/*
	 * State machine methods
	 */
	public void moveColumnLeft() {
		// Relies on a selected column, which the << button guarantees by being enabled only on a
		// valid selection and disabled after every move.
		Column column = columnsInScenarioTable.getSelectedColumn();
		columnsInScenarioTable.removeColumn(column);
		// A user-added column is also dropped from the available list; other columns stay there,
		// since moving right never removed them.
		if (column.isUserAdded()) {
			availableColumns.removeColumn(column);
		}
		// Disabled because the removed row no longer holds a selection.
		moveColumnsComposite.enableMoveToLeft(false);
		wizardPage.notifyUpdatePageState();
	}

	public void moveColumnRight() {
		Column column = availableColumns.getSelectedColumn();
		// The column stays in the available list, and canMoveRight now refuses it because the
		// scenario set contains it, which prevents duplicates.
		columnsInScenarioTable.addColumn(column);
		moveColumnsComposite.enableMoveToRight(false);
		wizardPage.notifyUpdatePageState();
	}

	/**
	 * @see com.thoughtworks.twist.eclipse.core.table.wizards.common.CanFinishProvider#canFinish()
	 */
	public boolean canFinish() {
		// Finishing needs both a chosen fixture and at least one column in the scenario table.
		if (getSelectedTable() != null && !this.columnsInScenarioTable.getColumns().isEmpty()) {
			return true;
		}
		return false;
	}

	private boolean canMoveRight(Column column) {
		if (column.isUserAdded()) {
			return false;
		}
		return !columnsInScenarioTable.getColumns().contains(column);
	}

	private boolean canMoveLeft(IColumn column) {
		return column.isExisting();
	}
}

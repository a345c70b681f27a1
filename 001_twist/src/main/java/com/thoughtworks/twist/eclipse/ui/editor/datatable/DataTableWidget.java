/*
 * Shows a scenario's data table in an SWT table with a checkbox column that marks rows for
 * execution and text editors for the other cells. A DataTableWidgetModel holds the columns and
 * rows. The JFace TableViewer reads rows from the model through ContentProvider, and cell edits go
 * back through CellModifier to DataTableWriter, which saves the whole table through
 * DataTableOperation and notifies the editor. The constructor builds the table before the row
 * painter, listeners and context menu, because each of them attaches to it. initialize then adds
 * columns before rows, because the cell editors are sized from the columns. Context-menu actions
 * call back into this widget to change rows and columns, and those changes are saved and the view
 * refreshed.
 */
package com.thoughtworks.twist.eclipse.ui.editor.datatable;

import com.thoughtworks.twist.core.TableRowSelection;
import com.thoughtworks.twist.core.datatable.DataTable;
import com.thoughtworks.twist.core.datatable.ParameterLookup;
import com.thoughtworks.twist.eclipse.core.editor.DataTableEditor;
import com.thoughtworks.twist.eclipse.core.editor.table.TableDrivenScenarioRowPainter;
import com.thoughtworks.twist.eclipse.ui.datatable.DataTableOperation;
import com.thoughtworks.twist.eclipse.ui.datatable.DeleteDataTableAction;
import com.thoughtworks.twist.eclipse.ui.editor.ScenarioEditor;
import com.thoughtworks.twist.eclipse.ui.table.TableConfiguration;

import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class DataTableWidget {

	/**
	 * Row count above which the table stops growing and scrolls instead; used by addHeightHint.
	 */
	private static final int NUMBER_OF_ROWS_TO_DISPLAY = 5;

	private DataTableWidgetModel model;

	private TableViewer tableViewer;

	protected Table table;

	private Composite container;

	private final DataTableEditor editor;

	/**
	 * Colours rows by pass, fail or error and is updated after each table change.
	 */
	private TableDrivenScenarioRowPainter rowPainter;

	private MenuManager tableContextMenu;

	private static final String ROW_CHANGES_GROUP = "RowChanges";
	private static final String COLUMN_CHANGES_GROUP = "ColumnChanges";
	private static final String DELETE_TABLE_ACTION = "DeleteDataTable";
	private static final String ROW_SELECTION_GROUP = "RowSelection";
	private GridData gridData;
	/**
	 * Position in model.allColumns() of the last clicked column. It is 0, the checkbox column, at
	 * start and again after a reset or loss of focus.
	 */
	private int selectedColumnIndex;

	/**
	 * The SWT table exists but stays empty until initialize is called.
	 */
	public DataTableWidget(Composite parent, DataTableEditor editor) {
		this.editor = editor;
		this.model = new DataTableWidgetModel();
		createContents(parent);
		rowPainter = new TableDrivenScenarioRowPainter(table);
		attachTableListeners();
		table.setMenu(buildTableContextMenu(this.editor));
	}

	/**
	 * Selecting a row sends that row's parameters to the editor, a mouse press records the clicked
	 * column, and losing focus forgets that column.
	 */
	private void attachTableListeners() {
		table.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {}

			public void widgetSelected(SelectionEvent event) {
				// With nothing selected SWT returns -1, and getLookUp turns that into a
				// DefaultParameterLookup.
				handleRowSelection(table.getSelectionIndex());
			}
		});
		table.addListener(SWT.MouseDown, new Listener() {

			public void handleEvent(Event event) {
				storeSelectedColumn(event);
			}
		});
		table.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {}
			public void focusLost(FocusEvent e) {
				resetSelectedColumn();
			}
		});
	}

	// Remembers the column under the mouse so column actions know what to act on.
	private void storeSelectedColumn(Event event) {
		Point pt = new Point(event.x, event.y);
		TableItem item = table.getItem(pt);
		// A click below the last row hits no item, so the previous column choice is kept.
		if (item == null)
			return;
		int columnCount = table.getColumnCount();
		// Each cell's bounds are tested in turn; if none contains the point, selectedColumnIndex
		// keeps its old value.
		for (int i = 0; i < columnCount; i++) {
			Rectangle rect = item.getBounds(i);
			if (rect.contains(pt)) {
				selectedColumnIndex = i;
				break;
			}
		}
	}

	public ParameterLookup getLookUp(int rowNumber) {
		return model.getLookUp(rowNumber);
	}

	/**
	 * The table is placed in the container and the viewer wraps that table, so createTable has to
	 * run before createTableViewer.
	 */
	protected void createContents(Composite parent) {
		parent.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		container = new Composite(parent, SWT.NONE);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalAlignment = SWT.CENTER;
		container.setLayout(new GridLayout(1, true));
		container.setLayoutData(data);
		createTable(parent);
		createTableViewer(parent);
	}

	private void createTableViewer(Composite parent) {
		this.tableViewer = new TableViewer(table);
		this.tableViewer.setUseHashlookup(true);
		tableViewer.setContentProvider(new ContentProvider());
		tableViewer.setLabelProvider(new DataTableLabelProvider());
		TableConfiguration.configureTableViewer(tableViewer);
	}

	private void createTable(Composite parent) {
		// CHECK gives each item a checkbox in the first column, and SINGLE allows at most one
		// selected row, which getSelectionRowIndex relies on.
		table = new Table(container, SWT.CHECK | SWT.SINGLE | SWT.H_SCROLL | SWT.BORDER | SWT.HIDE_SELECTION
				| SWT.FULL_SELECTION);
		table.addListener(SWT.MeasureItem, new Listener() {
			public void handleEvent(Event event) {
				// Widens every measured cell by 5 pixels so that packed columns leave a margin
				// around their text.
				event.width += 5;
			}
		});
		// Ticking a checkbox also selects its row.
		table.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (event.detail == SWT.CHECK) {
					int index = itemIndex((TableItem) event.item);
					// itemIndex returns -1 for an item outside the model's rows, and then the
					// selection is left as it was.
					if (index != -1) table.setSelection(index);
				}
			}
		});
		// Kept in a field so addHeightHint can change the height whenever the row count changes.
		gridData = new GridData(GridData.FILL_VERTICAL);
		gridData.grabExcessHorizontalSpace = true;
		table.setLayoutData(gridData);
		table.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
	}

	/**
	 * Builds columns, then row values, then cell editors in that order, because createEditors
	 * sizes its array from model.allColumns(). Column properties give the viewer one name per
	 * column, taken from the same list.
	 */
	public void initialize(DataTable dataTable) {
		// A scenario without a table only hides the SWT table; no columns, rows or editors are set
		// up.
		if (dataTable == DataTable.NONE) {
			table.setVisible(false);
			return;
		}

		setColumns(dataTable.parameterNames().toArray(new String[0]));

		tableViewer.setColumnProperties(model.allColumns().toArray(new String[0]));

		for (int i = 0; i < dataTable.rowCount(); i++) {
			addRow(dataTable.parameterValues(i).toArray(new String[0]));
		}

		createEditors(table, tableViewer);
		tableViewer.setCellModifier(new CellModifier(tableViewer, model, new DataTableWriter()));
		// The height hint comes first, then refreshTable fills the items from the model, and only
		// then can the columns be packed to fit their text.
		addHeightHint();
		refreshTable();
		packColumns();
		table.pack();
	}

	private void addHeightHint() {
		if (model.rowCount() > NUMBER_OF_ROWS_TO_DISPLAY) {
			// For example, 8 rows with 20-pixel items and a 4-pixel trim give 5 * 20 + 4 = 104
			// pixels, so five rows show and the rest scroll.
			gridData.heightHint = NUMBER_OF_ROWS_TO_DISPLAY * table.getItemHeight()
					+ table.computeTrim(0, 0, 0, 0).height;
		} else {
			// -1 is SWT.DEFAULT, so a table of five rows or fewer takes its natural height.
			gridData.heightHint = -1;
		}
	}

	/**
	 * Actions are grouped by separators in this order: row changes, row selection, column changes,
	 * whole table. Each menu listener attached afterwards gets an action together with the model
	 * or this widget.
	 */
	private Menu buildTableContextMenu(DataTableEditor editor) {
		tableContextMenu = new MenuManager();

		AddDataTableRowsAction addTableRowAction = new AddDataTableRowsAction(this, editor);
		DeleteDataTableRowsAction deleteTableRowAction = new DeleteDataTableRowsAction(this, editor);
		AddMultipleDataTableRowsAction addMultipleTableRowsAction = new AddMultipleDataTableRowsAction(this, editor);

		addToContextMenu(ROW_CHANGES_GROUP, addTableRowAction, deleteTableRowAction, addMultipleTableRowsAction);

		SelectAllDataTableRowsAction selectAllRowsAction = new SelectAllDataTableRowsAction(editor);
		DeselectAllDataTableRowsAction deselectAllRowsAction = new DeselectAllDataTableRowsAction(editor);

		addToContextMenu(ROW_SELECTION_GROUP, selectAllRowsAction, deselectAllRowsAction);

		DeleteDataTableColumnAction deleteTableColumnAction = new DeleteDataTableColumnAction(editor);
		RenameDataTableColumnAction renameTableColumnAction = new RenameDataTableColumnAction(editor);

		addToContextMenu(COLUMN_CHANGES_GROUP, deleteTableColumnAction, renameTableColumnAction);

		DeleteDataTableAction deleteDataTableAction = new DeleteDataTableAction(editor);

		addToContextMenu(DELETE_TABLE_ACTION, deleteDataTableAction);

		Menu contextMenu = tableContextMenu.createContextMenu(table);

		contextMenu.addMenuListener(new DataTableDeleteRowMenuListener(model,
				deleteTableRowAction));
		contextMenu.addMenuListener(new DataTableDeleteColumnMenuListener(model,
				deleteTableColumnAction, this));
		contextMenu.addMenuListener(new DataTableRenameColumnMenuListener(
				renameTableColumnAction, this));
		contextMenu.addMenuListener(new SelectAllRowListener(selectAllRowsAction, this));
		contextMenu.addMenuListener(new DeselectAllRowListener(deselectAllRowsAction, this));
		return contextMenu;
	}

	/**
	 * Adds a named separator and then appends the actions to that group, so they appear after it
	 * in the order given.
	 */
	private void addToContextMenu(String group, Action... actions) {
		tableContextMenu.add(new Separator(group));
		for (Action action : actions) {
			tableContextMenu.appendToGroup(group, action);
		}
	}

	/**
	 * Returns -1 when no row is selected.
	 */
	int getSelectionRowIndex() {
		return table.getSelectionIndex();
	}

	/**
	 * Receives cell edits from CellModifier. It saves the table and reselects the edited row, then
	 * repaints row results and notifies the editor. The cast requires the editor to be a
	 * ScenarioEditor.
	 */
	class DataTableWriter implements DataTableModificationListener {
		public void tableChanged(DataTable dataTable, int rowIndex) {
			handleTableChanged(dataTable, rowIndex);
			rowPainter.update();
			((ScenarioEditor) editor).notifyingEditing();
		}
	}

	/**
	 * Writes the whole table back to the document, then announces the row again so the editor
	 * shows that row's parameter values.
	 */
	protected void handleTableChanged(DataTable dataTable, int rowIndex) {
		new DataTableOperation(editor).persistDataTable(dataTable);
		handleRowSelection(rowIndex);
	}

	public void failRow(int rowIndex) {
		rowPainter.failRow(rowIndex);
	}

	public void errorRow(int rowIndex) {
		rowPainter.errorRow(rowIndex);
	}

	public void passRow(int rowIndex) {
		rowPainter.passRow(rowIndex);
	}

	/**
	 * A negative row is answered with a DefaultParameterLookup rather than a row lookup.
	 */
	void handleRowSelection(int selectedRow) {
		editor.dataTableRowSelected(selectedRow, getLookUp(selectedRow));
		editor.refresh();
	}

	private void createEditors(Table table, TableViewer tableViewer) {
		// One slot per column, including the checkbox column at index 0.
		final CellEditor[] editors = new CellEditor[model.allColumns().size()];
		// The first column holds the execute checkbox and is not text-editable.
		editors[0] = null;
		for (int i = 1; i < model.allColumns().size(); i++) {
			addTextCellEditor(table, editors, i);
		}
		tableViewer.setCellEditors(editors);
		// This listener is added after the columns exist; checking a box sets the execute flag on
		// the matching model row.
		addCheckboxSelectionListener(table);
	}

	private void addCheckboxSelectionListener(Table table) {
		table.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (event.detail == SWT.CHECK) {
					TableItem item = (TableItem) event.item;
					// The item's position in the table is used as the model row index, because the
					// viewer lists rows in model order.
					model.getRowAt(itemIndex(item)).setExecute(item.getChecked());
				}
			}
		});
	}

	private void addTextCellEditor(Table table, final CellEditor[] editors, int i) {
		editors[i] = new DataTableCellEditor(table, editor);
		editors[i].addListener(new ICellEditorListener() {
			public void applyEditorValue() {
				// After a value is applied, the columns are repacked later on the UI thread so
				// their widths fit the new text.
				asyncPackColumns();
			}

			public void cancelEditor() {}

			public void editorValueChanged(boolean oldValidState, boolean newValidState) {}
		});
	}

	/**
	 * Compares items by identity over the first model.rowCount() table items and returns -1 if
	 * none matches.
	 */
	protected int itemIndex(TableItem selectedItem) {
		for (int i = 0; i < model.rowCount(); i++) {
			if (selectedItem == table.getItem(i)) return i;
		}
		return -1;
	}

	private void asyncPackColumns() {
		// asyncExec runs after the current event is handled. The widget may be disposed by then,
		// and both packColumns and the check below allow for that.
		Display.getCurrent().asyncExec(new Runnable() {
			public void run() {
				packColumns();
				if (table.isDisposed()) return;
				editor.asyncRefresh();
			}
		});
	}

	private void initializeColumns() {
		addColumns(model.allColumns());
	}

	/**
	 * Inserts one SWT column per model column, including the checkbox column, at positions 0, 1, 2
	 * and so on in model order.
	 */
	private void addColumns(List<String> columnNames) {
		int i = 0;
		for (String col : columnNames) {
			addColumn(table, col, i++);
		}
	}

	private void packColumns() {
		for (int i = 0; i < model.allColumns().size(); i++) {
			// Stops once the table is disposed, because packing a disposed column would throw.
			if (table.isDisposed()) return;
			table.getColumn(i).pack();
		}
	}

	private void addColumn(Table table, String col, int i) {
		TableColumn column = new TableColumn(table, SWT.LEFT, i);
		column.setText(col);
	}

	void setColumns(String[] strings) {
		model.setColumns(strings);
		initializeColumns();
	}

	void addRow(String[] strings) {
		model.addRow(strings);
	}

	public boolean isDuplicateName(String paramName) {
		return model.isDuplicateName(paramName);
	}

	/**
	 * Expects the viewer input to be the DataTableWidgetModel, as refreshTable sets it, and gives
	 * the viewer a new array of its rows.
	 */
	static class ContentProvider implements IStructuredContentProvider {
		public Object[] getElements(Object inputElement) {
			return ((DataTableWidgetModel) inputElement).getRows();
		}

		public void dispose() {}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
	}

	public void dispose() {
		// Disposing the container also disposes the table inside it.
		container.dispose();
	}

	public TableRowSelection getSelectedDataTableRows() {
		return model.getSelectedRows();
	}

	public TableRowSelection getAllDataTableRows() {
		return model.getAllRows();
	}

	public int numberOfRows() {
		return model.getNumberOfRows();
	}

	/**
	 * Checks every row in both the model and the table, then rebuilds the items from the model.
	 */
	public void selectAllRows() {
		for (int i = 0; i < model.rowCount(); i++) {
			selectRow(i, true);
		}
		refreshTable();
	}

	/**
	 * Keeps the model row's execute flag and the SWT checkbox in step, so index must be valid for
	 * both.
	 */
	public void selectRow(int index, boolean checked) {
		TableRow row = model.getRowAt(index);
		row.setExecute(checked);
		table.getItem(index).setChecked(checked);
	}

	public void refreshTable() {
		// Setting the input again makes the viewer rebuild its items from model.getRows().
		tableViewer.setInput(model);
		// The refresh keeps each checkbox at its place, so it is set again from the row now there.
		for (int i = 0; i < table.getItemCount(); i++)
			table.getItem(i).setChecked(model.getRowAt(i).isSelected());
	}

	public void persistDataTable() {
		new DataTableOperation(editor).persistDataTable(model.asDataTable());
	}

	/**
	 * An index past the end appends the row. Only the height hint is recomputed here; the SWT
	 * items change when the table is next refreshed.
	 */
	void addEmptyRow(int selectionIndex) {
		model.addEmptyRow(selectionIndex);
		addHeightHint();
	}

	public void removeSelectedRow(int selectionIndex) {
		model.removeSelectedRow(selectionIndex);
		addHeightHint();
	}

	/**
	 * If no data column has been clicked the index is 0, so the first (checkbox) column's name is
	 * returned.
	 */
	public String getSelectedColumn() {
		return model.allColumns().get(selectedColumnIndex);
	}

	/**
	 * Removes the column's values from every row and the column from the model, then saves the
	 * table.
	 */
	public void deleteColumn(String selectedColumn) {
		model.deleteColumn(selectedColumn);
		persistDataTable();
	}

	public void updateDataTable() {
		persistDataTable();
		refreshTable();
	}

	public String getFirstRowValueForSelectedColumn(String selectedColumn) {
		return model.getFirstRowValueForSelectedColumn(selectedColumn);
	}

	/**
	 * Appends the SWT column last, gives every row paramValue for it, then saves and refreshes.
	 * paramName is returned unchanged.
	 */
	public String addColumn(String paramValue, String paramName) {
		int columnCount = table.getColumnCount();
		addColumn(table, paramName, columnCount);
		model.addColumn(paramName, paramValue);
		updateDataTable();
		return paramName;
	}

	/**
	 * Parameter columns only; the checkbox column at index 0 is left out.
	 */
	public List<String> columns() {
		List<String> allColumns = model.allColumns();
		return allColumns.subList(1, allColumns.size());
	}

	public void resetSelectedColumn() {
		selectedColumnIndex = 0;
	}

	/**
	 * All backgrounds are cleared first so that columns no longer listed lose their grey.
	 * columnIndexOf counts the checkbox column, so it matches SWT column positions.
	 */
	public void markAsUnused(List<String> unusedParams) {
		clear();
		for (String unusedColumn : unusedParams) {
			int index = model.columnIndexOf(unusedColumn);
			for (TableItem item : table.getItems()) {
				item.setBackground(index, table.getShell().getDisplay()
						.getSystemColor(SWT.COLOR_GRAY));
			}
		}
	}

	private void clear() {
		for (int index = 0; index < table.getColumnCount(); index++) {
			for (TableItem item : table.getItems()) {
				// A null background restores the table's default colour.
				item.setBackground(index, null);
			}
		}
	}

	public void renameColumn(String selectedColumn, String newName) {
		model.renameColumn(selectedColumn, newName);
		persistDataTable();
	}

	public Shell getShell() {
		return table.getShell();
	}

	public void setSelectionAtRow(int index) {
		table.setSelection(index);
	}

	public void deselectTableRows() {
		// The selected indices are collected first, then each of those rows is unchecked in both
		// model and table.
		TableRowSelection selectedRows = getSelectedDataTableRows();
		Set<Integer> selectedIndices = selectedRows.getSelectedRowIndices();
		for (Integer index : selectedIndices) {
			selectRow(index, false);
		}
	}

	/**
	 * Repaints row results, then saves and refreshes the table.
	 */
	public void refreshView() {
		rowPainter.update();
		updateDataTable();
	}

}

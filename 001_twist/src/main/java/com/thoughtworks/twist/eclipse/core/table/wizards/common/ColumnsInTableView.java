/*
 * Holds an insertion-ordered set of Column objects and shows it as a one-column SWT table. The
 * table is driven by a JFace TableViewer whose input is that same set, so each mutator changes the
 * set and then refreshes the viewer. createPartControl must run first, because it creates the
 * viewer that the mutators, selection queries and listener registration all use. Selection and
 * double-click events reach a ColumnSelectionListener together with the table's selection index.
 * moveUp and moveDown swap neighbouring rows by rebuilding the set in the new order.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.common;

import com.thoughtworks.twist.eclipse.core.ScenariosModel;
import com.thoughtworks.twist.eclipse.core.editor.table.Column;
import com.thoughtworks.twist.eclipse.core.editor.table.IColumn;
import com.thoughtworks.twist.eclipse.core.editor.table.TableLabelFontColorProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class ColumnsInTableView implements Iterable<Column>, ColumnSource {

	private TableViewer viewer;
	/**
	 * The set's iteration order is the row order; adding a column equal to one already present
	 * leaves it at its old position.
	 */
	private Set<Column> columns = new LinkedHashSet<Column>();
	private final ScenariosModel model;

	/**
	 * Row height in pixels, forced on every row by the MeasureItem listener in initializeTable.
	 */
	public static final int COLUMN_HEIGHT = 16;

	public ColumnsInTableView(ScenariosModel model) {
		this.model = model;
	}

	public void createPartControl(Composite parent) {
		initializeTable(parent);
	}

	public void addColumn(Column column) {
		columns.add(column);
		viewer.refresh();
	}

	public void removeColumn(Column column) {
		columns.remove(column);
		viewer.refresh();
	}

	/**
	 * Returns null when nothing is selected; the table is SWT.SINGLE, so the first element is the
	 * only one.
	 */
	public Column getSelectedColumn() {
		IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
		if (selection.isEmpty()) {
			return null;
		}
		return (Column) selection.getFirstElement();
	}

	/**
	 * Returns the live set, not a copy; changes made through it show only after refresh.
	 */
	public Collection<Column> getColumns() {
		return columns;
	}

	/**
	 * Drops every user-added column and keeps the others, then appends the given collection, so
	 * the new user columns always land after the kept ones.
	 */
	public void notifyUserAddedColumnsChanged(Collection<Column> collection) {
		removeAllKnownUserCreatedColumns();
		addColumns(collection);
	}

	public void clear() {
		columns.clear();
		viewer.refresh();
	}

	protected void initializeTable(Composite parent) {
		Table columnsInNewTable = new Table(parent, SWT.SINGLE | SWT.FULL_SELECTION);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.widthHint = 175;
		columnsInNewTable.setLayoutData(gridData);
		columnsInNewTable.setLinesVisible(true);
		columnsInNewTable.addListener ( SWT.MeasureItem, new Listener() {
			public void handleEvent ( Event event ) {
				event.height = COLUMN_HEIGHT;
			}
		} );

		// Subclasses can override createTableColumns and addControlListeners to change the table's
		// columns and their resizing.
		final List<TableColumn> tableColumns = createTableColumns(columnsInNewTable);
		addControlListeners(columnsInNewTable, tableColumns);

		viewer = new TableViewer(columnsInNewTable);
		viewer.setContentProvider(new ArrayContentProvider());
		initializeLabelProvider();
		// The input is the set itself, so each refresh re-reads its current contents.
		viewer.setInput(columns);
	}

	protected void initializeLabelProvider() {
		viewer.setLabelProvider(new TableLabelFontColorProvider(new TableValidator(model)));
	}


	protected void addControlListeners(final Table columnsInNewTable, final List<TableColumn> tableColumns) {

		columnsInNewTable.addControlListener(new ControlListener() {
			@Override
			public void controlMoved(ControlEvent e) {
				controlResized(e);
			}

			@Override
			public void controlResized(ControlEvent e) {
				// Only a table with exactly one column is stretched to the full table width; with
				// more columns the widths are left alone.
				if (tableColumns.size() == 1) {
					TableColumn tableColumn = tableColumns.get(0);
					tableColumn.setWidth(columnsInNewTable.getSize().x);
				}
			}
		});
	}

	protected List<TableColumn> createTableColumns(Table columns) {
		TableColumn column = new TableColumn(columns, SWT.LEFT);
		return Collections.singletonList(column);
	}

	public void addColumns(Collection<Column> collection) {
		columns.addAll(collection);
		viewer.refresh();
	}

	/**
	 * Removes through the iterator so the set can be changed while it is walked.
	 */
	private void removeAllKnownUserCreatedColumns() {

		Iterator<Column> itr = columns.iterator();
		while(itr.hasNext()) {
			IColumn column = itr.next();
			if (column.isUserAdded()) {
				itr.remove();
			}
		}
	}

	/**
	 * Each call adds new listeners rather than replacing earlier ones.
	 */
	public void addSelectionListener(final ColumnSelectionListener listener) {
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				if (!selection.isEmpty()) {
					Column firstElement = (Column) selection.getFirstElement();
					listener.doubleClickColumn(firstElement, viewer.getTable().getSelectionIndex());
				}
			}
		});
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				if (!selection.isEmpty()) {
					Column firstElement = (Column) selection.getFirstElement();
					listener.selectedColumn(firstElement, viewer.getTable().getSelectionIndex());
				} else {
					listener.deSelectedColumn();
				}
			}
		});
	}

	/**
	 * Swaps the rows at fromRow and toRow; callers pass toRow one less than fromRow, so the higher
	 * index is removed first and the lower one stays valid. Example: [A,B,C], fromRow 2, toRow 1:
	 * remove C gives [A,B], remove B gives [A], add C at 1 gives [A,C], add B at 2 gives [A,C,B].
	 */
	private void moveUp(int fromRow, int toRow) {
		List<Column> copy = new ArrayList<Column>(columns);
		Column fromColumn = copy.remove(fromRow);
		Column toColumn = copy.remove(toRow);
		copy.add(toRow, fromColumn);
		copy.add(fromRow, toColumn);
		columns.clear();
		columns.addAll(copy);
		viewer.refresh();
	}

	/**
	 * Requires a selected row below the first; after the swap the selection follows the moved
	 * column to its new row.
	 */
	public void moveUp() {
		int index = viewer.getTable().getSelectionIndex();
		moveUp(index, index - 1);
		viewer.getTable().select(index - 1);
	}

	/**
	 * Reuses moveUp by treating the row below as the one moving up, which requires a row below the
	 * selection.
	 */
	public void moveDown() {
		int index = viewer.getTable().getSelectionIndex();
		moveUp(index + 1, index);
		viewer.getTable().select(index + 1);
	}

	public void refresh() {
		viewer.refresh();
	}

	public Iterator<Column> iterator() {
		return columns.iterator();
	}

	public Set<Column> columns() {
		return columns;
	}

	public int getSelectionIndex() {
		return viewer.getTable().getSelectionIndex();
	}

	/**
	 * Refills the existing set rather than replacing it, so the viewer keeps the same input
	 * object.
	 */
	public void setInput(Collection<Column> columns) {
		this.columns.clear();
		this.columns.addAll(columns);
		refresh();
	}

}

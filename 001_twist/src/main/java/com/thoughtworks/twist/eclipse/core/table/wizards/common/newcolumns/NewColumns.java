/*
 * Shows the columns being added as rows of an SWT table under a JFace TableViewer, one row per
 * Column. The name sits in the first cell, and any further cells are edited as plain text. The
 * list of columns is the viewer's input, so each change to it is followed by a refresh. Key,
 * mouse, focus and selection events go to the NewColumnsMediator, which also receives each name
 * edit through the first cell editor. initialize must run before createPartControl, since the
 * editors capture the mediator when they are created.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.common.newcolumns;

import com.thoughtworks.twist.eclipse.core.ScenariosModel;
import com.thoughtworks.twist.eclipse.core.editor.table.Column;
import com.thoughtworks.twist.eclipse.core.editor.table.IColumn;
import com.thoughtworks.twist.eclipse.core.editor.table.TableLabelFontColorProvider;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.TableValidator;
import com.thoughtworks.twist.eclipse.ui.util.TableColumnResizeListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class NewColumns {
	private TableViewer tableViewer;
	protected Table table;
	private NewColumnsMediator mediator;
	private List<Column> columns = new ArrayList<Column>();
    private List<TableColumn> tableColumns = new ArrayList<TableColumn>();
	private String[] columnsNames;
	private ITableLabelProvider valueProvider;
    
	public NewColumns(ScenariosModel scenariosModel) {
		// By default the table has a single column with an empty name, so its header is hidden.
		// Labels come from a TableLabelFontColorProvider built on a TableValidator.
		this(scenariosModel, new String[] {""}, new TableLabelFontColorProvider(new TableValidator(scenariosModel)));
	}
	
	public NewColumns(ScenariosModel scenariosModel, String[] columnsNames, ITableLabelProvider valueProvider) {
		this.columnsNames = columnsNames.clone();
		this.valueProvider = valueProvider;
    }
    
    public void initialize(NewColumnsMediator mediator) {
    	this.mediator = mediator;  
    }
	public void createPartControl(Composite parent) {
        
        Composite composite = new Composite(parent, SWT.NONE);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        composite.setLayoutData(data);
        GridLayout layout = new GridLayout(1, false);
        composite.setLayout(layout);
        
        createTable(composite);
        addListenersToTable();
        createTableViewer();
        configureEditors();
        // The viewer shows the live columns list, so later add, remove and move calls only need a
        // refresh.
        tableViewer.setInput(columns);
    }
	
	protected void createTable(Composite composite) {
		table = new Table(composite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        table.setLayoutData(gridData);
        table.setLinesVisible(true);
        table.addListener(SWT.MeasureItem, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Fixes every row at 16 pixels high.
				event.height = 16;
			}
		});
        // The header shows only when there is more than one column name, e.g. two names give a
        // visible header and one does not.
        table.setHeaderVisible(getTableColumnNames().length != 1);
        
        for (String tableColumnName : getTableColumnNames()) {
			TableColumn column = new TableColumn(table, SWT.LEFT);
            column.setText(tableColumnName);
            column.setWidth(100);
            tableColumns.add(column);
		}
	}
	
	protected String[] getTableColumnNames() {
		return columnsNames;
	}

	protected void createTableViewer() {
        tableViewer = new TableViewer(table);
        tableViewer.setContentProvider(new ArrayContentProvider());
        tableViewer.setLabelProvider(getLabelProvider());
        tableViewer.setCellModifier(getCellModifier());
        tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection)event.getSelection();
				if (!selection.isEmpty()){
					IColumn firstElement = (IColumn) selection.getFirstElement();
					// Empty selections are not passed to the mediator.
					mediator.handleRowSelection(firstElement);
				}
			}
		});
	}
	
	protected NewColumnsCellModifier getCellModifier() {
		return new NewColumnsCellModifier(tableViewer);
	}

	private ITableLabelProvider getLabelProvider() {
		return  valueProvider;
	}
	protected void configureEditors() {
        // The column names double as the property keys that NewColumnsCellModifier receives, which
        // is how it tells the name cell from the others.
        tableViewer.setColumnProperties(getTableColumnNames());
        tableViewer.setCellEditors(getEditors());
	}
	
	protected CellEditor[] getEditors() {
    	List<CellEditor> editors = new ArrayList<CellEditor>();
        // Only the first cell gets the listening name editor; each other column gets a plain
        // TextCellEditor.
        editors.add(createColumnNameCellEditor());
        for (int i=1;i<getTableColumnNames().length;i++) {
        	editors.add(new TextCellEditor(table));
        }
        return editors.toArray(new CellEditor[0]);
	}
	
	public TextCellEditor  createColumnNameCellEditor() {
        TextCellEditor columnNameEditor = new TextCellEditor(table);
        columnNameEditor.addListener(new CellModificationListener(table, columnNameEditor, mediator));
        return columnNameEditor;
	}
	
	protected void addListenersToTable() {
		table.addKeyListener(new KeyAdapter() {
            @Override
			public void keyReleased(KeyEvent e) {
            	// Delete removes the selected column, and any other key release triggers
            	// validation.
            	if (e.keyCode == SWT.DEL) mediator.removeColumn();
            	else mediator.validateColumns();
            }
        });
        
        table.addMouseListener(new MouseAdapter() {
            @Override
			public void mouseDown(MouseEvent e) {
            	mediator.validateColumns();
            }
        });
        
        table.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// Gaining and losing focus both re-arm the buttons.
				mediator.armButtons();
			}
			@Override
			public void focusLost(FocusEvent e) {
				mediator.armButtons();
			}
		});
        
        table.addControlListener(new TableColumnResizeListener(table));
	}

	public void addColumns(List<Column> userAddedColumns) {
		columns.addAll(userAddedColumns);
		refresh();		
	}

	public void removeColumn(Column column) {
		columns.remove(column);
		refresh();
	}

	public void triggerMouseDown() {
		// Fires the table's MouseDown listeners with an empty event, which runs the same
		// validation as a real click.
		table.notifyListeners(SWT.MouseDown, new Event());
	}

	public void editLastColumn() {
		// Opens the editor on the name cell of the last row, so the list must not be empty.
		tableViewer.editElement(getLast(), 0);
	}

	private IColumn getLast() {
		return columns.get(columns.size()-1);
	}

	public void refresh() {
		tableViewer.refresh();		
	}

	public void addColumn(Column column) {
		this.columns.add(column);
		refresh();
	}

	public void updateSelection() {
		// Saves the current selection and restores it around the refresh.
		ISelection selection = this.tableViewer.getSelection();
		this.tableViewer.refresh();
		tableViewer.setSelection(selection);
	}

	public Collection<Column> getColumns() {
		// Returns a new list, so callers cannot change the table's rows through it. The Column
		// objects themselves are shared.
		return new ArrayList<Column>(columns);
	}

	public Column getSelectedColumn() {
		IStructuredSelection selection = (IStructuredSelection)tableViewer.getSelection();
		if (selection.isEmpty()) return null;
		return (Column) selection.getFirstElement();
	}

	
	public int getSelectedIndex() {
        return table.getSelectionIndex();
    }
	
	/**
	 * Selects the previous row, or the first row when the index is 0 or less, e.g. index 3 selects
	 * row 2 and index 0 stays on row 0.
	 */
	public void selectColumnAbove(int selectionIndex) {
        if (selectionIndex > 0) {
            table.setSelection(selectionIndex - 1);
        } else {
            table.setSelection(0);
        }
    }

	/**
	 * Swaps two adjacent rows, and from must equal to + 1. For [A, B, C] with from 2 and to 1:
	 * removing index 2 takes C and leaves [A, B]; removing index 1 takes B and leaves [A]; adding
	 * C at 1 gives [A, C]; adding B at 2 gives [A, C, B]. Removing from first keeps index to
	 * pointing at the right element.
	 */
	private void moveUp(int from, int to) {
        List<Column> copy = new ArrayList<Column>(columns);
        
        Column fromColumn = copy.remove(from);
        Column toColumn = copy.remove(to);
        
        copy.add(to, fromColumn);
        copy.add(from, toColumn);
        
        columns.clear();
        columns.addAll(copy);
        tableViewer.refresh();
        mediator.armButtons();
	}	

	public void moveUp() {
        // Swaps the selected row with the one above, so the selection must not be the first row.
        int index = tableViewer.getTable().getSelectionIndex();
		moveUp(index, index - 1);
	}

	public void moveDown() {
        int index = tableViewer.getTable().getSelectionIndex();
		// Swaps the selected row with the one below by passing the lower index as from, so the
		// selection must not be the last row.
		moveUp(index + 1, index);
	}
}

/*
 * Builds the dialog body for the rename: a table-name text field above a two-column table of the
 * columns that can be renamed. Every change to the name field is forwarded to the shared mediator,
 * which validates it and reports back through the page. The table viewer displays the mediator's
 * input column list directly; only the column-name cell gets an editor, so the assertion column is
 * read only.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.rename;

import com.thoughtworks.twist.eclipse.core.TwistFontRegistry;
import com.thoughtworks.twist.eclipse.core.editor.table.TableLabelFontColorProvider;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.TableValidator;
import com.thoughtworks.twist.eclipse.core.utils.SWTUtils;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

class RenameTableWidget {

	public static final String COLUMN_NAME = "Column name";
	public static final String IS_ASSERTION = "is Assertion";
	private TwistFontRegistry fontRegistry;

	private final RenameTableMediator mediator;

	public RenameTableWidget(TwistFontRegistry fontRegistry,
			RenameTableMediator mediator) {
		this.fontRegistry = fontRegistry;
		this.mediator = mediator;
	}

	public void createPartControl(Composite parent) {
		Composite topLevel = new Composite(parent, SWT.NONE);
		topLevel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		topLevel.setLayout(new GridLayout(1, false));
		addTableNameTextField(topLevel);
		SWTUtils.horizontalLine(topLevel);
		tableDefinitionBuilder(topLevel);
	}

	private void tableDefinitionBuilder(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout(1, true));

		Composite tableDefinitionControlsContainer = new Composite(composite,
				SWT.NONE);
		tableDefinitionControlsContainer.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, true));
		tableDefinitionControlsContainer.setLayout(new GridLayout(1, true));

		createTable(tableDefinitionControlsContainer);
	}

	private void createTable(Composite parent) {
		Composite columnListContainer = new Composite(parent, SWT.NONE);
		columnListContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, true));
		columnListContainer.setLayout(new GridLayout(1, false));

		final Table table = new Table(columnListContainer, SWT.SINGLE
				| SWT.H_SCROLL | SWT.V_SCROLL);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		table.setLinesVisible(true);
		// Fixes each row's height at 16 pixels by answering every measure request.
		table.addListener(SWT.MeasureItem, new Listener() {
			public void handleEvent(Event event) {
				event.height = 16;
			}
		});

		// These header texts are also the viewer's column properties below, in the same order as
		// the cell editors.
		String[] columnNames = { COLUMN_NAME, IS_ASSERTION };
		for (String columnName : columnNames) {
			TableColumn column = new TableColumn(table, SWT.LEFT);
			column.setText(columnName);
			column.setWidth(100);
		}

		table.setHeaderVisible(true);
		// Resizing or moving keeps a 2:1 split of the table width: at 300 pixels the name column
		// gets 200 and the assertion column 100; integer division can leave a spare pixel, so 301
		// also gives 200 and 100. The initial width of 100 only holds until the first such event.
		table.addControlListener(new ControlListener() {
			public void controlMoved(ControlEvent e) {
				arrangeColumnWidths();
			}

			private void arrangeColumnWidths() {
				int size = table.getSize().x;
				table.getColumn(0).setWidth((2 * size) / 3);
				table.getColumn(1).setWidth((1 * size) / 3);
			}

			public void controlResized(ControlEvent e) {
				arrangeColumnWidths();
			}

		});

		TableViewer tableViewer = new TableViewer(table);
		// ArrayContentProvider takes the mediator's List directly as input, giving one row per
		// RenameColumn.
		tableViewer.setContentProvider(new ArrayContentProvider());
		tableViewer
				.setLabelProvider(new RenameTableLabelFontProvider(
						new TableLabelFontColorProvider(
								new TableValidator(mediator.scenariosModel()))));

		tableViewer.setCellModifier(new CellModifierForTableRename(tableViewer));
		tableViewer.setColumnProperties(new String[] { COLUMN_NAME,
				IS_ASSERTION });
		tableViewer.setInput(mediator.getInputColumns());

		// Runs after setInput and attaches the cell editors, one per column property.
		disableAssertionQuestionInput(table, tableViewer);
	}

	private void disableAssertionQuestionInput(Table table,
			TableViewer tableViewer) {
		TextCellEditor columnNameEditor = createEditor(table);
		Text control = ((Text) columnNameEditor.getControl());
		control.setFont(fontRegistry.get("VerdanaNormal9"));
		// Cancels key presses of '?' so that character cannot be typed into a column name.
		control.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.character == '?') {
					e.doit = false;
				}
			}
		});

		// the assertion column has no editor
		CellEditor[] editors = new CellEditor[] { columnNameEditor, null };

		tableViewer.setCellEditors(editors);
	}

	/**
	 * Each editor gets its own rename listener built with the table, the editor and the mediator,
	 * so column-name edits can reach the mediator's validation.
	 */
	private TextCellEditor createEditor(Table table) {
		TextCellEditor columnNameEditor = new TextCellEditor(table);
		columnNameEditor.addListener(new CellModifyListenerForRename(table,
				columnNameEditor, mediator));
		return columnNameEditor;
	}

	private void addTableNameTextField(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout(2, false));
		Label tableNameLabel = new Label(composite, SWT.NONE);
		tableNameLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
				false));
		tableNameLabel.setText("&Table Name:");
		final Text tableName = new Text(composite, SWT.SINGLE | SWT.BORDER
				| SWT.LEFT);
		tableName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The original name is set before the modify listener is added, so building the page does
		// not trigger a validation.
		tableName.setText(mediator.getTable().getTableName());
		// Validates on every keystroke: each change passes the whole field text to setTableName.
		tableName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				mediator.setTableName(tableName.getText());
			}

		});
		SWTUtils.greedyBackspace(tableName);
	}

}

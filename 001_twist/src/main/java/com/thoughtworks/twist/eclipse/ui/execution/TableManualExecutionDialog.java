/*
 * Shows the manual execution steps for a table-driven scenario as one-row tables. Each table has
 * the column headers of its table and the cells of the current row or of the next row.
 */
package com.thoughtworks.twist.eclipse.ui.execution;

import com.thoughtworks.twist.core.elements.Table;
import com.thoughtworks.twist.core.elements.TableHeader;
import com.thoughtworks.twist.core.elements.TableRow;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class TableManualExecutionDialog extends ManualExecutionDialog {

	private final TableHeader tableHeader;
	private final TableRow row;

	public TableManualExecutionDialog(TableHeader tableHeader, String scenarioName, ManualExecutionModel model, ManualExecutionDriverState state) {
		super(scenarioName, model, state);
		this.tableHeader = tableHeader;
		// The model's current line must be a TableRow, otherwise this cast throws. The header and
		// row are stored before createUI, so they are set when the UI is built.
		this.row = (TableRow) model.currentLine();
		createUI();
	}

	protected ShowNextExecutableLineStrategy nextLineStrategy() {
		// The next line is offered only when the next executable line is also a table row.
		return model().nextLine().executableLine() instanceof TableRow ? NEXT_LINE_AVAILABLE : NEXT_LINE_NOT_AVAILABLE;
	}

	protected void createCurrentExecutableLine() {
		createExecutionTableRow(tableHeader, row, "Current Table Row:");
	}

	protected void createNextExecutableLine(ManualExecutionModel model) {
		// This assumes the next line's element is a Table and its executable line a TableRow. The
		// header comes from that table, not from the current one.
		createExecutionTableRow(((Table) model.nextLine().element()).getHeader(), (TableRow) model.nextLine().executableLine(), "Next Table Row:");
	}

	private void createExecutionTableRow(TableHeader header, TableRow row, String labelText) {
		Composite composite = createContainer(1, true, SWT.CENTER);
		Label label = new Label(composite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		label.setText(labelText);
		org.eclipse.swt.widgets.Table table = new org.eclipse.swt.widgets.Table(composite, SWT.SINGLE | SWT.H_SCROLL | SWT.BORDER | SWT.HIDE_SELECTION);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		for (String columnHeader : header.getColumns()) {
			TableColumn tableColumn = new TableColumn(table, SWT.LEFT);
			tableColumn.setText(columnHeader);
		}
		TableItem tableItem = new TableItem(table, SWT.NONE);
		// The number of header columns controls the loop, so a row with more cells than headers
		// shows only as many cells as there are headers. After each cell is filled, its column is
		// packed to fit and locked against resizing.
		for (int i = 0; i < table.getColumnCount(); i++) {
			tableItem.setText(i, row.getTextAt(i));
			table.getColumn(i).pack();
			table.getColumn(i).setResizable(false);
		}
	}

}

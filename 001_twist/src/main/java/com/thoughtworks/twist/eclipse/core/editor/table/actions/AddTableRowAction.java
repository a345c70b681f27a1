package com.thoughtworks.twist.eclipse.core.editor.table.actions;

import com.thoughtworks.twist.core.elements.Table;
import com.thoughtworks.twist.core.elements.TableRow;
import com.thoughtworks.twist.eclipse.core.editor.table.RulesTable;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

/**
 * Adds an empty row to a rules table, below the selected row or below the last row when none is
 * selected, in the scenario's text and in the table shown.
 */
public class AddTableRowAction extends Action {
	private final RulesTable rulesTable;
	private final IDocument document;
	private final org.eclipse.swt.widgets.Table table;
	private final Table tableElement;

	public AddTableRowAction(RulesTable rulesTable, IDocument document, org.eclipse.swt.widgets.Table table, Table tableElement) {
		super("Add Row");
		this.rulesTable = rulesTable;
		this.document = document;
		this.table = table;
		this.tableElement = tableElement;
	}

	@Override
	public void run() {
		int index = table.getSelectionIndex();
		// With no selection, the new row goes after the last row. With no rows the index is -1, so
		// the new row goes first.
		if (index < 0) {
			index = tableElement.rowCount() - 1;
		}
		// The name line and the column line come before the rows, so with no rows the new one
		// goes below the column line.
		int lineBefore = tableElement.actualStartLineNumber() + 2 + index;
		TableRow row = TableRow.blankTableRow(tableElement.header().size());
		try {
			IRegion line = document.getLineInformation(lineBefore);
			document.replace(line.getOffset() + line.getLength(), 0, tableElement.getNewLine().text() + row.markupText());
		} catch (BadLocationException e) {
			throw new RuntimeException("Unable to add a row to the table " + tableElement.getTableName(), e);
		}
		// The model is changed only after the text edit succeeds, at index + 1 to match the text.
		// The shown table is then rebuilt from it.
		tableElement.getRows().add(index + 1, row);
		rulesTable.initialize(tableElement);
	}
}

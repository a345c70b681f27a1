package com.thoughtworks.twist.eclipse.core.editor.table.actions;

import com.thoughtworks.twist.core.elements.Table;
import com.thoughtworks.twist.eclipse.core.editor.ScenarioSourceViewer;
import com.thoughtworks.twist.eclipse.core.editor.table.RulesTable;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

/**
 * Deletes the selected row of a rules table from the scenario's text and from the table shown;
 * with no row selected it does nothing.
 */
public class DeleteTableRowAction extends Action {
	private final org.eclipse.swt.widgets.Table table;
	private final Table tableElement;
	private final ScenarioSourceViewer sourceViewer;
	private final RulesTable rulesTable;

	public DeleteTableRowAction(org.eclipse.swt.widgets.Table table, Table tableElement, ScenarioSourceViewer sourceViewer,
			RulesTable rulesTable) {
		super("Delete Row");
		this.table = table;
		this.tableElement = tableElement;
		this.sourceViewer = sourceViewer;
		this.rulesTable = rulesTable;
	}

	@Override
	public void run() {
		int index = table.getSelectionIndex();
		if (index < 0) {
			return;
		}
		int rowLine = tableElement.actualStartLineNumber() + 2 + index;
		IDocument document = sourceViewer.getDocument();
		try {
			// The row goes with the line break before it, which the last line of a file also has.
			IRegion previous = document.getLineInformation(rowLine - 1);
			IRegion row = document.getLineInformation(rowLine);
			// Deleting from the end of the previous line to the end of the row removes the row and
			// its line break, leaving no blank line.
			int start = previous.getOffset() + previous.getLength();
			document.replace(start, row.getOffset() + row.getLength() - start, "");
		} catch (BadLocationException e) {
			throw new RuntimeException("Unable to delete a row of the table " + tableElement.getTableName(), e);
		}
		// The model row is removed only after the text edit succeeds, so a failed edit leaves the
		// text and the model as they were.
		tableElement.getRows().remove(index);
		rulesTable.initialize(tableElement);
	}
}

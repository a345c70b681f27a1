/*
 * Extends the shared column mediator with two actions for the reuse-existing-table wizard: editing
 * the columns to add, and writing the finished table. The page passes it the selected table as a
 * TableSelectionListener. The wizard calls createTableFromExisting on finish.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.reuseexisting;

import com.thoughtworks.twist.core.NewLine;
import com.thoughtworks.twist.core.elements.Table;
import com.thoughtworks.twist.eclipse.core.ScenariosModel;
import com.thoughtworks.twist.eclipse.core.code.generation.FixtureGenerator;
import com.thoughtworks.twist.eclipse.core.editor.table.Column;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.Mediator;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.newcolumns.AddNewColumnsDialog;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.newcolumns.NewColumns;

import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

final class ReuseExistingTableMediator extends Mediator {
	ReuseExistingTableMediator(final ScenariosModel scenariosModel) {
		super(scenariosModel);
	}

	@Override
	public void showAddRemoveColumnsDialog(final String tableName, final Shell shell) {
		final AddNewColumnsDialog addColumnsDialog = new AddNewColumnsDialog(tableName, getNewlyAddedColumns(), getExistingColumns(), shell,
				scenariosModel, new NewColumns(scenariosModel));
		// Changes are reported only on OK; cancelling leaves the current column lists as they
		// were.
		if (addColumnsDialog.open() == Window.OK) {
			notifyUserAddedColumnsChanged(addColumnsDialog.getColumns());
		}
	}

	/**
	 * Builds an empty table named after the selected fixture, with the full set of columns and the
	 * document's own line delimiter. It inserts the table at actualLine, replacing lengthToReplace
	 * characters. The fixture generator then gets only the newly added column names, not the full
	 * set.
	 */
	public void createTableFromExisting(IDocument document, int actualLine, int lengthToReplace) {
		List<Column> columns = getFullSetOfColumns();
		final NewLine newline = NewLine.lineDelimiter(document.get());
		final Table table = scenariosModel.createEmptyTable(getSelectedTable(), columnsAsString(columns), newline, actualLine);
		scenariosModel.insertTableInScenario(table, document, actualLine, lengthToReplace);
		new FixtureGenerator(scenariosModel).modifyTable(table, document, columnsAsString(getNewlyAddedColumns()));
	}

	/**
	 * Turns columns into a name array; an empty list gives an empty array.
	 */
	protected static String[] columnsAsString(final List<Column> columns) {
		return ScenariosModel.asColumnNames(columns).toArray(new String[] {});
	}
}

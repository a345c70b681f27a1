package com.thoughtworks.twist.core.execution;

import com.thoughtworks.twist.core.TableRowSelection;
import com.thoughtworks.twist.core.datatable.DataTable;
import com.thoughtworks.twist.core.datatable.DataTableFactory;
import com.thoughtworks.twist.core.datatable.ParameterLookupFactory;

import java.io.File;

/**
 * The collection that runs a scenario file: once when it has no data table (or one without rows),
 * otherwise once for each row of its data table.
 */
public class ScenarioCollectionFactory {

	/**
	 * Every row of the data table.
	 */
	public static ScenarioCollection scenarioCollectionFor(File scenarioFile) {
		return scenarioCollectionFor(new TableRowSelection(), scenarioFile);
	}

	/**
	 * The selected rows; all rows when none is selected.
	 */
	public static ScenarioCollection scenarioCollectionFor(TableRowSelection selectedRows, File scenarioFile) {
		DataTable table = DataTableFactory.getDataTable(scenarioFile);
		// A file without rows runs once as a plain scenario, and any selected rows are ignored.
		if (table.rowCount() == 0) {
			return new FileBasedScenarioCollection(new File[] { scenarioFile });
		}
		// Only the selected rows run.
		if (!selectedRows.hasNoSelection()) {
			return new DataTableBasedScenarioCollection(scenarioFile, selectedRows);
		}
		// No selection means every row, each with its own parameter lookup; e.g. a table of 3 rows
		// runs rows 0, 1 and 2.
		TableRowSelection allRows = new TableRowSelection();
		for (int row = 0; row < table.rowCount(); row++) {
			allRows.addRowToSelection(row, ParameterLookupFactory.fromSelectedRow(table, row));
		}
		return new DataTableBasedScenarioCollection(scenarioFile, allRows);
	}
}

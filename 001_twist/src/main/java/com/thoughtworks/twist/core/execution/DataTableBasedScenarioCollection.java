package com.thoughtworks.twist.core.execution;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.TableRowSelection;
import com.thoughtworks.twist.core.parser.ScenarioParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A table-driven scenario run once for each selected row of its data table; in each run the
 * dynamic parameters take the row's values.
 */
public class DataTableBasedScenarioCollection implements ScenarioCollection {
	private static final long serialVersionUID = 1L;

	private final File file;
	private final TableRowSelection rows;

	public DataTableBasedScenarioCollection(File file, TableRowSelection rows) {
		this.file = file;
		this.rows = rows;
	}

	public List<Scenario> scenarios() {
		List<Scenario> scenarios = new ArrayList<Scenario>();
		for (int row : rows.getSelectedRowIndices()) {
			// Parsed again for each row, since selectDataTableRow sets the row on the scenario
			// object; each run needs its own scenario with its own row.
			Scenario scenario = new ScenarioParser().parse(file);
			scenario.selectDataTableRow(row, rows.getRowWithIndex(row));
			scenarios.add(scenario);
		}
		return scenarios;
	}
}

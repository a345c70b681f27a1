package com.thoughtworks.twist.core.datatable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.line.ExtractedListItem;
import com.thoughtworks.twist.core.parser.ScenarioParser;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataTableTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The second row holds a comma, inner quotes, a newline and a non-ASCII letter, so the CSV
	 * round trip is checked on each of them.
	 */
	private DataTable table() {
		DataTable table = new DataTable(Arrays.asList("product", "note"));
		table.addRow(Arrays.asList("tea", ""));
		table.addRow(Arrays.asList("Caf\u00e9, \"Mocha\"", "two\nlines"));
		return table;
	}

	@Test
	public void dataFileBesideTheScenarioRoundTrips() throws Exception {
		File scenario = new File(folder.getRoot(), "login.scn");
		// With no .csv beside the scenario there is no table, and the shared NONE instance is
		// returned rather than an empty table.
		assertSame(DataTable.NONE, DataTableFactory.getDataTable(scenario));

		// The data file is named after the scenario's full file name with .csv appended.
		Files.copy(table().asInputStream(), new File(folder.getRoot(), "login.scn.csv").toPath());

		DataTable read = DataTableFactory.getDataTable(scenario.getPath());
		assertEquals(Arrays.asList("product", "note"), read.parameterNames());
		assertEquals(2, read.rowCount());
		assertEquals(Arrays.asList("tea", ""), read.parameterValues(0));
		assertEquals(Arrays.asList("Caf\u00e9, \"Mocha\"", "two\nlines"), read.parameterValues(1));
		// A CRLF line end does not become part of the last header name, and empty text gives no
		// columns.
		assertEquals(Arrays.asList("a", "b"), DataTableFactory.parse("a,b\r\n").parameterNames());
		assertEquals(0, DataTableFactory.parse("").parameterNames().size());
	}

	@Test
	public void stepShowsTheValuesOfTheSelectedRow() {
		ParameterLookup row = ParameterLookupFactory.fromSelectedRow(table(), 1);
		ExtractedListItem step = new ExtractedListItem("#order <product> with <note> at <shop>", row);
		// Row values are shown in quotes as they stand, inner quotes included; a name with no
		// column is shown in quotes as itself.
		assertEquals("order \"Caf\u00e9, \"Mocha\"\" with \"two\nlines\" at \"shop\"", step.text());
		assertEquals("tea", ParameterLookupFactory.fromSelectedRow(table(), 0).lookup("product"));
		// A row shorter than the header reads its missing cell as empty.
		assertEquals("", ParameterLookupFactory.fromSelectedRow(DataTableFactory.parse("product,note\ntea\n"), 0).lookup("note"));

		// A row index past the end (2 of 2 rows), or the NONE table, gives a
		// DefaultParameterLookup.
		assertTrue(ParameterLookupFactory.fromSelectedRow(table(), 2) instanceof DefaultParameterLookup);
		assertTrue(ParameterLookupFactory.fromSelectedRow(DataTable.NONE, 0) instanceof DefaultParameterLookup);
	}

	@Test
	public void unusedColumnsAreThoseNoStepUses() {
		// Columns used by a context step count as used, so only note and size are unused, in
		// header order.
		Scenario scenario = new ScenarioParser().parse("Context: shop <shop>\nOrder Workflow:\n# order <product>");
		DataTable table = new DataTable(Arrays.asList("product", "note", "shop", "size"));
		assertEquals(Arrays.asList("note", "size"), table.getUnusedParams(scenario));
		assertTrue(DataTable.NONE.getUnusedParams(scenario).isEmpty());
	}
}

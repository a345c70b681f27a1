package com.thoughtworks.twist.core.datatable;

/**
 * Makes the lookup through which a scenario shows the values of one data table row.
 */
public class ParameterLookupFactory {

	/**
	 * A row the table does not have, as with DataTable.NONE or an empty table, gives the default
	 * lookup, where each dynamic parameter shows its own name.
	 */
	public static ParameterLookup fromSelectedRow(DataTable table, int row) {
		// Checked before parameterValues(row), so a row the table lacks is never read.
		if (row < 0 || row >= table.rowCount())
			return new DefaultParameterLookup();
		return DataTableLookup.newInstance(table.parameterNames(), table.parameterValues(row), row);
	}
}

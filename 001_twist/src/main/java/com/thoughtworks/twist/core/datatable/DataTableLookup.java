package com.thoughtworks.twist.core.datatable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The lookup for one row of a data table: a dynamic parameter gets the value in its column. A
 * name that is not a column of the table shows itself, as with DefaultParameterLookup.
 */
public class DataTableLookup implements ParameterLookup, Serializable {
	private static final long serialVersionUID = 1L;

	private final List<String> parameterNames;
	private final List<String> values;
	private final int row;

	private DataTableLookup(List<String> parameterNames, List<String> values, int row) {
		this.parameterNames = new ArrayList<String>(parameterNames);
		this.values = new ArrayList<String>(values);
		this.row = row;
	}

	public static DataTableLookup newInstance(List<String> parameterNames, List<String> values, int row) {
		return new DataTableLookup(parameterNames, values, row);
	}

	public String lookup(String parameterName) {
		// When names repeat, the first column with the name wins.
		int column = parameterNames.indexOf(parameterName);
		// Unknown names come back unchanged, so they show as written.
		if (column < 0)
			return parameterName;
		// A row shorter than the header gives an empty value for its missing columns.
		if (column >= values.size())
			return "";
		return values.get(column);
	}

	@Override
	public String toString() {
		return "row " + row + " " + parameterNames + "=" + values;
	}
}

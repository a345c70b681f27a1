package com.thoughtworks.twist.core.datatable;

import com.thoughtworks.twist.core.Scenario;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * The data of a table-driven scenario, kept beside it in the file &lt;scenario&gt;.scn.csv: the
 * header names the dynamic parameters and each row holds their values for one run.
 */
public class DataTable {
	public static final String EXTENSION = "csv";
	static final String ENCODING = "UTF-8";

	/**
	 * The table of a scenario that has no data file.
	 */
	public static final DataTable NONE = new DataTable(Collections.<String> emptyList());

	private final List<String> parameterNames;
	private final List<List<String>> rows = new ArrayList<List<String>>();

	public DataTable(List<String> parameterNames) {
		// A copy, so later changes to the caller's list leave the header as it was.
		this.parameterNames = new ArrayList<String>(parameterNames);
	}

	public void addRow(List<String> values) {
		rows.add(new ArrayList<String>(values));
	}

	public List<String> parameterNames() {
		return parameterNames;
	}

	public List<String> parameterValues(int row) {
		// Rows count from 0; an index outside throws IndexOutOfBoundsException.
		return rows.get(row);
	}

	public int rowCount() {
		return rows.size();
	}

	/**
	 * The file contents: the header line and then one line per row, in UTF-8. A cell holding a
	 * comma, a quote or a line break is quoted, with its quotes doubled.
	 */
	public InputStream asInputStream() {
		StringBuilder csv = new StringBuilder();
		appendLine(csv, parameterNames);
		for (List<String> row : rows)
			appendLine(csv, row);
		try {
			return new ByteArrayInputStream(csv.toString().getBytes(ENCODING));
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}

	private static void appendLine(StringBuilder csv, List<String> cells) {
		for (int i = 0; i < cells.size(); i++) {
			if (i > 0)
				csv.append(',');
			csv.append(StringEscapeUtils.escapeCsv(cells.get(i)));
		}
		// Every line, the last one included, ends with a line break; parse adds no empty row for
		// it.
		csv.append('\n');
	}

	/**
	 * The columns that no step or context of the scenario uses, in column order.
	 */
	public List<String> getUnusedParams(Scenario scenario) {
		Set<String> used = scenario.collectDynamicParameters();
		List<String> unused = new ArrayList<String>();
		for (String name : parameterNames) {
			// Names must match exactly as the scenario uses them.
			if (!used.contains(name))
				unused.add(name);
		}
		return unused;
	}
}

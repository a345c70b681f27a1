package com.thoughtworks.twist.core.datatable;

import com.thoughtworks.twist.core.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the data table of a scenario from the file beside it, &lt;scenario&gt;.scn.csv, in the form
 * that DataTable.asInputStream writes.
 */
public class DataTableFactory {

	/**
	 * DataTable.NONE when the scenario has no data file.
	 */
	public static DataTable getDataTable(File scenarioFile) {
		// The scenario's full path with ".csv" appended: "login.scn" gives "login.scn.csv".
		File dataFile = new File(scenarioFile.getPath() + "." + DataTable.EXTENSION);
		if (!dataFile.isFile())
			return DataTable.NONE;
		try {
			return parse(FileUtils.readText(new FileInputStream(dataFile), DataTable.ENCODING));
		} catch (FileNotFoundException e) {
			// Reached when the file cannot be opened although the check above found it.
			throw new RuntimeException("Unable to read the data table " + dataFile, e);
		}
	}

	public static DataTable getDataTable(String scenarioPath) {
		return getDataTable(new File(scenarioPath));
	}

	/**
	 * The first line is the header and each further line a row. A quoted cell may hold commas,
	 * line breaks and doubled quotes; an empty file gives a table with no parameters.
	 */
	static DataTable parse(String csv) {
		List<List<String>> lines = new ArrayList<List<String>>();
		List<String> line = new ArrayList<String>();
		StringBuilder cell = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < csv.length(); i++) {
			char c = csv.charAt(i);
			if (quoted) {
				if (c != '"')
					cell.append(c);
				else if (i + 1 < csv.length() && csv.charAt(i + 1) == '"')
					cell.append(csv.charAt(++i));
				else
					quoted = false;
			} else if (c == '"') {
				// A quote opens quoting anywhere in a cell; text before it stays in the cell.
				quoted = true;
			} else if (c == ',') {
				line.add(cell.toString());
				cell.setLength(0);
			} else if (c == '\n' || c == '\r') {
				if (c == '\r' && i + 1 < csv.length() && csv.charAt(i + 1) == '\n')
					i++;
				line.add(cell.toString());
				cell.setLength(0);
				lines.add(line);
				line = new ArrayList<String>();
			} else {
				cell.append(c);
			}
		}
		// The last line needs no line break.
		if (cell.length() > 0 || !line.isEmpty()) {
			// A file ending in a line break leaves the cell and line empty here, so no empty row
			// is added.
			line.add(cell.toString());
			lines.add(line);
		}
		if (lines.isEmpty())
			return new DataTable(new ArrayList<String>());
		// Rows may have more or fewer cells than the header; nothing here pads or checks them.
		DataTable table = new DataTable(lines.get(0));
		for (List<String> row : lines.subList(1, lines.size()))
			table.addRow(row);
		return table;
	}
}

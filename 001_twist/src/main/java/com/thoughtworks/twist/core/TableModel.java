package com.thoughtworks.twist.core;

import com.thoughtworks.twist.core.elements.DefaultElementProcessor;
import com.thoughtworks.twist.core.elements.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * The business-rules tables of a scenario with the visual offsets where they start. It follows the
 * scenario's text and tells its listeners when a table or the offset of one has changed.
 */
public class TableModel implements TextListener {
	private Scenario scenario;
	private final List<TableModelListener> listeners = new ArrayList<TableModelListener>();
	private List<Integer> offsets = new ArrayList<Integer>();
	private List<Table> tables = new ArrayList<Table>();
	// The tables' markup when they were collected: an edited cell changes a table in place.
	private List<String> markup = new ArrayList<String>();

	public TableModel(Scenario scenario) {
		this.scenario = scenario;
		// Registers before the first collection, so no text change made after construction is
		// missed.
		scenario.addTextListener(this);
		collectTables();
	}

	public void addTableModelListener(TableModelListener listener) {
		listeners.add(listener);
	}

	/**
	 * Tells the listeners of the current tables, whether or not they changed.
	 */
	public void forceNotify() {
		// Iterates over a copy so a listener may add or remove listeners while being told. Each
		// listener gets its own copies of the lists, so changing them leaves the model unchanged.
		for (TableModelListener listener : new ArrayList<TableModelListener>(listeners)) {
			listener.tableChanged(new ArrayList<Integer>(offsets), new ArrayList<Table>(tables));
		}
	}

	/**
	 * Takes the tables of the scenario, which may be another one than before, and has the
	 * listeners build every table again.
	 */
	public void reinitialize(Scenario scenario) {
		// The same scenario object keeps its one registration, so it is never registered twice.
		if (scenario != this.scenario) {
			this.scenario.removeTextListener(this);
			this.scenario = scenario;
			scenario.addTextListener(this);
		}
		collectTables();
		forceNotify();
		for (TableModelListener listener : new ArrayList<TableModelListener>(listeners)) {
			listener.reIntializeTables();
		}
	}

	public void textChanging(Scenario scenario, int visualStartOffset, int replaceLineCount, String text, int newLineCount,
			int replaceCharCount, int newCharCount) {
	}

	/**
	 * A change that leaves every table and its offset as it was tells no one. When a table starts
	 * on another line, the listeners build the tables again from the ones the scenario has read
	 * now, since an edited cell is written to the line of the table it was built from.
	 */
	public void textChanged(Scenario scenario, int visualStartOffset, int replaceLineCount, String text, int newLineCount,
			int replaceCharCount, int newCharCount) {
		List<Integer> oldOffsets = offsets;
		List<String> oldMarkup = markup;
		// Taken before collectTables, since startLines reads the tables field that collectTables
		// replaces.
		List<Integer> oldLines = startLines();
		collectTables();
		// A cell edited in place leaves the offsets equal, so only the markup shows the change.
		if (!oldOffsets.equals(offsets) || !oldMarkup.equals(markup)) {
			forceNotify();
		}
		// Checked apart from the offsets: a table can move to another line while its visual offset
		// stays the same.
		if (!oldLines.equals(startLines())) {
			for (TableModelListener listener : new ArrayList<TableModelListener>(listeners)) {
				listener.reIntializeTables();
			}
		}
	}

	private List<Integer> startLines() {
		List<Integer> lines = new ArrayList<Integer>();
		for (Table table : tables) {
			lines.add(table.actualStartLineNumber());
		}
		return lines;
	}

	private void collectTables() {
		final List<Integer> newOffsets = new ArrayList<Integer>();
		final List<Table> newTables = new ArrayList<Table>();
		scenario.process(new DefaultElementProcessor() {
			@Override
			public void table(int visualOffset, Table table) {
				newOffsets.add(visualOffset);
				newTables.add(table);
			}
		});
		// The fields get new lists rather than being cleared, so the old lists textChanged holds
		// keep the previous state.
		offsets = newOffsets;
		tables = newTables;
		markup = new ArrayList<String>();
		for (Table table : tables) {
			// The start line is part of the key, e.g. "3:|a|b|", so a table that moved differs
			// even with the same text.
			markup.add(table.actualStartLineNumber() + ":" + table.elementMarkupText());
		}
	}
}

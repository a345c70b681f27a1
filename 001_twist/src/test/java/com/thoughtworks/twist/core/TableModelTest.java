package com.thoughtworks.twist.core;

import static org.junit.Assert.assertEquals;

import com.thoughtworks.twist.core.elements.Table;
import com.thoughtworks.twist.core.line.LineChangeListener;
import com.thoughtworks.twist.core.parser.ScenarioParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TableModelTest {
	private final List<String> heard = new ArrayList<String>();

	/**
	 * Records one entry per table: its offset and its markup, with newlines flattened to spaces.
	 */
	private final TableModelListener listener = new TableModelListener() {
		public void tableChanged(List<Integer> offsets, List<Table> tables) {
			for (int i = 0; i < tables.size(); i++) {
				heard.add(offsets.get(i) + " " + tables.get(i).elementMarkupText().replace('\n', ' '));
			}
		}

		public void reIntializeTables() {
			heard.add("rebuild");
		}
	};

	@Test
	public void listenerHearsOfTablesWhenTheyChange() {
		String text = "Order Workflow:\n# order \"tea\"\nDiscount Rules:\n|amount|discount?|\n|100|5|\n\nNotes here.";
		final Scenario scenario = new ScenarioParser().parse(text);
		TableModel model = new TableModel(scenario);
		model.addTableModelListener(listener);
		model.forceNotify();
		int offset = scenario.text().indexOf("Discount");
		assertEquals(offset + " Discount Rules: |amount|discount?| |100|5|", heard.remove(0));

		// An edited cell changes the line in the scenario, whose table the listener hears of.
		Table table = scenario.collect(Table.class).get(0);
		table.updateCell(table.getRows().get(0), 1, 1, "7", new LineChangeListener() {
			public void lineChanged(int actualLine, String markup, int caretOffset) {
				assertEquals(4, actualLine);
				assertEquals("|100|7".length(), caretOffset);
				scenario.lineChanged(actualLine, markup, caretOffset);
			}
		});
		assertEquals(offset + " Discount Rules: |amount|discount?| |100|7|", heard.remove(0));

		// Text after the tables leaves them as they are; text before them moves them.
		scenario.replaceMarkupTextRange(scenario.markedupText().indexOf("here"), 4, "there");
		assertEquals(0, heard.size());
		// "coffee" is three characters longer than "tea", so the table moves by 3.
		scenario.replaceMarkupTextRange(text.indexOf("tea"), 3, "coffee");
		assertEquals((offset + 3) + " Discount Rules: |amount|discount?| |100|7|", heard.remove(0));

		Scenario other = new ScenarioParser().parse("Tax Rules:\n|rate|\n|2|");
		// The new scenario's tables are reported before "rebuild", and the old scenario is no
		// longer listened to.
		model.reinitialize(other);
		assertEquals("[0 Tax Rules: |rate| |2|, rebuild]", heard.toString());
		heard.clear();
		scenario.replaceMarkupTextRange(0, 5, "Buy");
		assertEquals(0, heard.size());
	}
}

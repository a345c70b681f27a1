/*
 * Colours whole table rows by run status. Each fail, pass or error call records a colour for that
 * row index, replacing any earlier one, and then repaints every item. As an Observer, any
 * notification clears all statuses. The three colours are static and created on the current
 * display when the class loads.
 */
package com.thoughtworks.twist.eclipse.core.editor.table;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class TableDrivenScenarioRowPainter implements Observer{
	
	private Table table;
	private Map<Integer,Color> statusMap = new HashMap<Integer, Color>();
	private static final Color FAIL_STATUS=new Color(Display.getCurrent(),240,148,153);
	private static final Color PASS_STATUS=new Color(Display.getCurrent(),163,228,176);
	private static final Color ERROR_STATUS=new Color(Display.getCurrent(),247,249,188);
	
	public TableDrivenScenarioRowPainter(Table table) {
		this.table = table;
	}
	public void failRow(int rowIndex) {
		statusMap.put(rowIndex, FAIL_STATUS);
		redraw();
	}

	public void errorRow(int rowIndex) {
		statusMap.put(rowIndex, ERROR_STATUS);
		redraw();
	}
	
	public void passRow(int rowIndex) {
		statusMap.put(rowIndex, PASS_STATUS);
		redraw();
	}
	
	private void redraw() {
		for(TableItem tableItem : table.getItems()) {
			// Rows with no recorded status get null, which SWT treats as the default background,
			// so cleared rows lose their colour.
			tableItem.setBackground(statusMap.get(table.indexOf(tableItem)));
		}
	}
	public void update() {
		statusMap.clear();
		redraw();
	}
	public void update(Observable observable, Object obj) {
		update();
	}
}

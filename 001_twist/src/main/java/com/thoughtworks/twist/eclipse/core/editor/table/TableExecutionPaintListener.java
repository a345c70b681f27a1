package com.thoughtworks.twist.eclipse.core.editor.table;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

/**
 * Paints the cells of a rules table by the result of the last run (pass, fail or error), in the
 * colours of the data table rows. Listens for SWT.EraseItem; rows and columns count from 0.
 */
public class TableExecutionPaintListener implements Listener {
	private final CustomTable table;
	private final Map<Point, Color> cellStatus = new HashMap<Point, Color>();
	private final Color failStatus;
	private final Color passStatus;
	private final Color errorStatus;

	public TableExecutionPaintListener(CustomTable table) {
		this.table = table;
		failStatus = new Color(table.getDisplay(), 240, 148, 153);
		passStatus = new Color(table.getDisplay(), 163, 228, 176);
		errorStatus = new Color(table.getDisplay(), 247, 249, 188);
	}

	/**
	 * A selected cell keeps the selection's background.
	 */
	public void handleEvent(Event event) {
		// Results are keyed by (row, column) index. If rows are added or removed without clear(),
		// a result stays on the index, not on the item.
		int row = table.indexOf((TableItem) event.item);
		Color status = cellStatus.get(new Point(row, event.index));
		// Cells with no result, and selected cells, keep the table's own painting.
		if (status == null || (event.detail & SWT.SELECTED) != 0) {
			return;
		}
		GC gc = event.gc;
		// The GC is shared with the painting that follows, so its background is put back after the
		// fill.
		Color background = gc.getBackground();
		gc.setBackground(status);
		gc.fillRectangle(event.x, event.y, event.width, event.height);
		gc.setBackground(background);
		// Clearing SWT.BACKGROUND stops the table from painting its own background over the fill.
		event.detail &= ~SWT.BACKGROUND;
	}

	public void passCell(int row, int column) {
		mark(row, column, passStatus);
	}

	public void failCell(int row, int column) {
		mark(row, column, failStatus);
	}

	public void errorCell(int row, int column) {
		mark(row, column, errorStatus);
	}

	/**
	 * Drops every result, so the table paints as it did before the run.
	 */
	public void clear() {
		cellStatus.clear();
		redraw();
	}

	/**
	 * The three colours are made in the constructor and belong to this listener. Call this only
	 * once no more cells will be marked or painted.
	 */
	public void dispose() {
		cellStatus.clear();
		failStatus.dispose();
		passStatus.dispose();
		errorStatus.dispose();
	}

	private void mark(int row, int column, Color status) {
		cellStatus.put(new Point(row, column), status);
		redraw();
	}

	/**
	 * Results can arrive after the table has closed, and redrawing a disposed widget throws.
	 */
	private void redraw() {
		if (!table.isDisposed()) {
			table.redraw();
		}
	}
}

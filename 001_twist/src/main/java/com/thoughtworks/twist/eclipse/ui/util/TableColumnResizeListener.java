/*
 * Keeps a table's columns filling its parent's client area by giving every column an equal share
 * of the usable width. Moves are handled exactly like resizes. The usable width is the client
 * width minus both borders, and minus the vertical scrollbar when the rows overflow. The table is
 * resized to the client area only when its width differs from the area's width.
 */
package com.thoughtworks.twist.eclipse.ui.util;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public final class TableColumnResizeListener implements ControlListener {
	private final Table table;

	public TableColumnResizeListener(Table table) {
		this.table = table;
	}

	public void controlMoved(ControlEvent e) {
		controlResized(e);
	}

	public void controlResized(ControlEvent e) {
		// A single column is first stretched to the table's current width; the general adjustment
		// below still runs afterwards.
		if (columns().size()==1){
			columns().get(0).setWidth(table.getSize().x);
		}
		Rectangle area = table.getParent().getClientArea();
		Point preferredSize = table.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		int width = area.width - 2 * table.getBorderWidth();
		// The rows overflow, and a vertical scrollbar takes space, when the preferred height
		// exceeds the visible height plus the header.
		if (preferredSize.y > area.height + table.getHeaderHeight()) {
			Point vBarSize = table.getVerticalBar().getSize();
			width -= vBarSize.x;
		}
        Point oldSize = table.getSize();
		// When shrinking, columns are narrowed before the table; when growing, the table is
		// enlarged first. Example: area width 600, border 1, 3 columns, no scrollbar gives 598 / 3
		// = 199 per column, with integer division dropping the remainder. An equal width changes
		// nothing.
		if (sizeReduced(area, oldSize)) {
			adjustColumns(width/ columns().size());
			table.setSize(area.width, area.height);
		} else if (sizeIncreased(area, oldSize)){
			table.setSize(area.width, area.height);
			adjustColumns(width/ columns().size());
		}
	}

	private List<TableColumn> columns() {
	    return Arrays.asList(table.getColumns());
    }

	private boolean sizeIncreased(Rectangle area, Point oldSize) {
		if (oldSize.x < area.width) return true;
		return false;
    }

	private boolean sizeReduced(Rectangle area, Point oldSize) {
		if (oldSize.x > area.width) return true;
		return false;
    }

	private void adjustColumns(int width) {
		for (final TableColumn tableColumn : columns()) {
			tableColumn.setWidth(width);
		}
	}
}

package com.thoughtworks.twist.eclipse.core.editor.table;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

public final class CustomTable extends Table {

	public CustomTable(Composite parent, int style) {
		super(parent, style);
	}
	
	protected void checkSubclass () {}

	private boolean shouldSetLocation = false;
	
	/**
	 * we over ride the set location that is fired off by someone internally in the swt 
	 * so that we take control over table positioning
	 */
	public void setLocation(int x, int y) {
		if (shouldSetLocation()) {
			super.setLocation(x, y);
		} else { 
			setVisible(false);
		}
	}	

	public void setLocation(Point location) {
		setLocation(location.x, location.y);
	}
	
	/**
	 * the only way to actually move the table; other set location calls are ignored
	 * @see #setLocation(int, int)
	 */
	
	public void doActualSetLocation(int x, int y) {
		try {
			enableSetLocation();
			setLocation(x, y);
		} finally {
			disableSetLocation();
		}
	}
	
	private boolean shouldSetLocation() {
		return shouldSetLocation;
	}
	
	private void enableSetLocation() {
		this.shouldSetLocation = true;
	}
	
	private void disableSetLocation() {
		this.shouldSetLocation = false;
	}

	/**
	 * pack() first so the size compared below is the natural width; a wider table is clipped to
	 * the parent width minus its vertical scrollbar.
	 */
	public void resize() {
		pack();
		int availableTableWidth = getParent().getSize().x - getLocation().x;
		if (getSize().x < availableTableWidth) {
			getHorizontalBar().setVisible(false);
		} else {
			getHorizontalBar().setVisible(true);
			int height = getSize().y;
			setSize(availableTableWidth - getParent().getVerticalBar().getSize().x, height);
		}
	}
	
	 public int getStyle() {
		 return styleFor(super.getStyle());		 
	 }
	
	 private int styleFor(int currentStyle) {
		 // Adds 0x100 only when the base style lacks it and the table is narrower than its parent;
		 // otherwise adds 0x10.
		 if (((currentStyle & 0x100) == 0) && (getSize().x < getParent().getSize().x)) {
			 return currentStyle | 0x100;
		 } else {
			 return currentStyle | 0x10;
		 }
	 }
}

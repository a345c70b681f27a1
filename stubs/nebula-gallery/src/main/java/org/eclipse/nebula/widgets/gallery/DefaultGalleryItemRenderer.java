/*
 * Stand-in for Nebula's DefaultGalleryItemRenderer, which no registry serves: paints one tile of a
 * Gallery (its image, and its label when labels are shown) in the normal or the selection colours.
 */
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class DefaultGalleryItemRenderer {

	private boolean showLabels = true;
	private Color background = Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
	private Color foreground = Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
	private Color selectionBackground = Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION);
	private Color selectionForeground = Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);

	public void setShowLabels(boolean showLabels) {
		this.showLabels = showLabels;
	}

	public Color getBackgroundColor() {
		return background;
	}

	public Color getForegroundColor() {
		return foreground;
	}

	public void setSelectionBackgroundColor(Color color) {
		selectionBackground = color;
	}

	public void setSelectionForegroundColor(Color color) {
		selectionForeground = color;
	}

	void draw(GC gc, GalleryItem item, Rectangle bounds, boolean selected) {
		gc.setBackground(selected ? selectionBackground : background);
		gc.setForeground(selected ? selectionForeground : foreground);
		gc.fillRectangle(bounds);
		int labelHeight = showLabels ? gc.getFontMetrics().getHeight() : 0;
		Image image = item.getImage();
		if (image != null) {
			Rectangle b = image.getBounds();
			float scale = Math.min(1f, Math.min((float) bounds.width / b.width, (float) (bounds.height - labelHeight) / b.height));
			int w = Math.round(b.width * scale), h = Math.round(b.height * scale);
			gc.drawImage(image, 0, 0, b.width, b.height, bounds.x + (bounds.width - w) / 2,
					bounds.y + (bounds.height - labelHeight - h) / 2, w, h);
		}
		if (showLabels && item.getText() != null) {
			Point extent = gc.textExtent(item.getText());
			gc.drawText(item.getText(), bounds.x + Math.max(0, (bounds.width - extent.x) / 2),
					bounds.y + bounds.height - labelHeight, true);
		}
	}
}

/*
 * Stand-in for the RichClientGUI toolbox's CoolProgressBar, which no registry serves: an SWT
 * control that paints a horizontal progress bar from the four images it is given (left cap, filled
 * part, empty part, right cap). Written from the calls of the execution view.
 */
package com.richclientgui.toolbox.progressIndicator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class CoolProgressBar extends Canvas {

	private final Image left, full, empty, right;
	private double progress;

	public CoolProgressBar(Composite parent, int style, Image left, Image full, Image empty, Image right) {
		super(parent, SWT.DOUBLE_BUFFERED);
		this.left = left;
		this.full = full;
		this.empty = empty;
		this.right = right;
		addPaintListener(e -> paint(e.gc));
	}

	/** Sets the filled share of the bar, from 0.0 to 1.0, and repaints it. */
	public void updateProgress(double progress) {
		this.progress = Math.max(0, Math.min(1, progress));
		redraw();
	}

	private void paint(GC gc) {
		Rectangle area = getClientArea();
		int start = width(left), end = area.width - width(right);
		int filledEnd = start + (int) Math.round((end - start) * progress);
		draw(gc, left, 0, 0, area.height);
		tile(gc, full, start, filledEnd, area.height);
		tile(gc, empty, filledEnd, end, area.height);
		draw(gc, right, end, 0, area.height);
	}

	private void tile(GC gc, Image image, int from, int to, int height) {
		int step = Math.max(1, width(image));
		for (int x = from; x < to; x += step)
			draw(gc, image, x, to - x, height);
	}

	/** Draws the image at x, cut to maxWidth when that is positive, stretched to the bar's height. */
	private void draw(GC gc, Image image, int x, int maxWidth, int height) {
		if (image == null)
			return;
		Rectangle b = image.getBounds();
		int w = maxWidth > 0 ? Math.min(b.width, maxWidth) : b.width;
		gc.drawImage(image, 0, 0, w, b.height, x, 0, w, height);
	}

	private static int width(Image image) {
		return image == null ? 0 : image.getBounds().width;
	}

	private static int height(Image image) {
		return image == null ? 0 : image.getBounds().height;
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		int h = Math.max(Math.max(height(left), height(right)), Math.max(height(full), height(empty)));
		return new Point(wHint == SWT.DEFAULT ? 100 : wHint, hHint == SWT.DEFAULT ? Math.max(h, 12) : hHint);
	}
}

/*
 * Stand-in for Nebula's Gallery widget, which no registry serves: shows the tiles of its groups in
 * rows, lets the user select one with the mouse and reports the selection to its listeners.
 * Written from the calls of the new-scenario wizard page.
 */
package org.eclipse.nebula.widgets.gallery;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TypedListener;

public class Gallery extends Canvas {

	static final int TILE = 64, GAP = 8;

	final List<GalleryItem> groups = new ArrayList<GalleryItem>();
	final List<GalleryItem> selection = new ArrayList<GalleryItem>();
	private final DefaultGalleryItemRenderer itemRenderer = new DefaultGalleryItemRenderer();

	public Gallery(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		setBackground(itemRenderer.getBackgroundColor());
		addPaintListener(e -> {
			for (GalleryItem tile : tiles())
				itemRenderer.draw(e.gc, tile, bounds(tile), selection.contains(tile));
		});
		addListener(SWT.MouseDown, e -> {
			GalleryItem tile = tileAt(e.x, e.y);
			if (tile == null)
				return;
			setSelection(new GalleryItem[] { tile });
			Event selected = new Event();
			selected.item = tile;
			notifyListeners(SWT.Selection, selected);
		});
	}

	public void addSelectionListener(SelectionListener listener) {
		TypedListener typed = new TypedListener(listener);
		addListener(SWT.Selection, typed);
		addListener(SWT.DefaultSelection, typed);
	}

	public DefaultGalleryItemRenderer getItemRenderer() {
		return itemRenderer;
	}

	/** The groups at the top level. */
	public GalleryItem[] getItems() {
		return groups.toArray(new GalleryItem[0]);
	}

	public GalleryItem[] getSelection() {
		return selection.toArray(new GalleryItem[0]);
	}

	/** Selects the given tiles without notifying the listeners. */
	public void setSelection(GalleryItem[] items) {
		selection.clear();
		for (GalleryItem item : items)
			selection.add(item);
		redraw();
	}

	public void removeAll() {
		for (GalleryItem group : getItems()) {
			for (GalleryItem tile : group.getItems())
				tile.dispose();
			group.dispose();
		}
		redraw();
	}

	/** The tiles of every group, in the order they are laid out. */
	List<GalleryItem> tiles() {
		List<GalleryItem> tiles = new ArrayList<GalleryItem>();
		for (GalleryItem group : groups)
			tiles.addAll(group.items);
		return tiles;
	}

	Rectangle bounds(GalleryItem tile) {
		int perRow = Math.max(1, (getClientArea().width - GAP) / (TILE + GAP));
		int index = tiles().indexOf(tile);
		return new Rectangle(GAP + (index % perRow) * (TILE + GAP), GAP + (index / perRow) * (TILE + GAP), TILE, TILE);
	}

	GalleryItem tileAt(int x, int y) {
		for (GalleryItem tile : tiles())
			if (bounds(tile).contains(x, y))
				return tile;
		return null;
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		int count = tiles().size();
		int width = wHint != SWT.DEFAULT ? wHint : GAP + Math.max(1, count) * (TILE + GAP);
		int perRow = Math.max(1, (width - GAP) / (TILE + GAP));
		int rows = Math.max(1, (count + perRow - 1) / perRow);
		return new Point(width, hHint != SWT.DEFAULT ? hHint : GAP + rows * (TILE + GAP));
	}
}

/*
 * Stand-in for Nebula's GalleryTreeViewer, which no registry serves: a JFace viewer over a Gallery.
 * Its tree content provider gives the groups (the input's elements) and their children (the tiles);
 * the label provider names and paints them; the selection is the tiles' elements.
 */
package org.eclipse.nebula.jface.galleryviewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

public class GalleryTreeViewer extends StructuredViewer {

	private final Gallery gallery;

	public GalleryTreeViewer(Composite parent) {
		gallery = new Gallery(parent, SWT.NONE);
		hookControl(gallery);
	}

	public Gallery getGallery() {
		return gallery;
	}

	@Override
	public Control getControl() {
		return gallery;
	}

	/**
	 * Rebuilds the gallery's items when the groups or their children changed; otherwise only
	 * their labels and images are updated, so the selection stays.
	 */
	@Override
	protected void internalRefresh(Object element) {
		ITreeContentProvider content = (ITreeContentProvider) getContentProvider();
		Object[] groups = getSortedChildren(getRoot());
		List<Object[]> children = new ArrayList<Object[]>();
		for (Object group : groups) {
			Object[] tiles = content.getChildren(group);
			if (tiles == null)
				tiles = new Object[0];
			if (getComparator() != null)
				getComparator().sort(this, tiles);
			children.add(tiles);
		}
		if (!sameStructure(groups, children)) {
			gallery.removeAll();
			for (int g = 0; g < groups.length; g++) {
				GalleryItem group = new GalleryItem(gallery, SWT.NONE);
				group.setData(groups[g]);
				for (Object tile : children.get(g))
					new GalleryItem(group, SWT.NONE).setData(tile);
			}
		}
		for (GalleryItem group : gallery.getItems()) {
			updateLabel(group);
			for (GalleryItem tile : group.getItems())
				updateLabel(tile);
		}
		gallery.redraw();
	}

	private boolean sameStructure(Object[] groups, List<Object[]> children) {
		GalleryItem[] items = gallery.getItems();
		if (items.length != groups.length)
			return false;
		for (int g = 0; g < groups.length; g++) {
			GalleryItem[] tiles = items[g].getItems();
			if (!equals(items[g].getData(), groups[g]) || tiles.length != children.get(g).length)
				return false;
			for (int t = 0; t < tiles.length; t++)
				if (!equals(tiles[t].getData(), children.get(g)[t]))
					return false;
		}
		return true;
	}

	private void updateLabel(GalleryItem item) {
		ILabelProvider labels = (ILabelProvider) getLabelProvider();
		String text = labels.getText(item.getData());
		item.setText(text == null ? "" : text);
		item.setImage(labels.getImage(item.getData()));
	}

	@Override
	protected Widget doFindInputItem(Object element) {
		return equals(element, getRoot()) ? gallery : null;
	}

	@Override
	protected Widget doFindItem(Object element) {
		for (GalleryItem group : gallery.getItems()) {
			if (equals(group.getData(), element))
				return group;
			for (GalleryItem tile : group.getItems())
				if (equals(tile.getData(), element))
					return tile;
		}
		return null;
	}

	@Override
	protected void doUpdateItem(Widget item, Object element, boolean fullMap) {
		if (item instanceof GalleryItem) {
			updateLabel((GalleryItem) item);
			gallery.redraw();
		}
	}

	@Override
	protected List<Object> getSelectionFromWidget() {
		List<Object> elements = new ArrayList<Object>();
		for (GalleryItem item : gallery.getSelection())
			elements.add(item.getData());
		return elements;
	}

	@Override
	protected void setSelectionToWidget(@SuppressWarnings("rawtypes") List elements, boolean reveal) {
		List<GalleryItem> items = new ArrayList<GalleryItem>();
		if (elements != null)
			for (Object element : elements) {
				Widget item = doFindItem(element);
				if (item instanceof GalleryItem)
					items.add((GalleryItem) item);
			}
		gallery.setSelection(items.toArray(new GalleryItem[0]));
	}

	@Override
	public void reveal(Object element) {
		// Only repaints and never scrolls, unlike Nebula's viewer, which scrolls the element's
		// item into view.
		gallery.redraw();
	}

	@Override
	protected void inputChanged(Object input, Object oldInput) {
		refresh();
	}
}

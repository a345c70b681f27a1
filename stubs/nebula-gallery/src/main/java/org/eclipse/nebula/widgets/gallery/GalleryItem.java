/*
 * Stand-in for Nebula's GalleryItem, which no registry serves: an item of a Gallery, either a group
 * at the top level or an image tile inside a group.
 */
package org.eclipse.nebula.widgets.gallery;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Item;

public class GalleryItem extends Item {

	final Gallery gallery;
	final List<GalleryItem> items = new ArrayList<GalleryItem>();

	/** A group at the top level of the gallery. */
	public GalleryItem(Gallery parent, int style) {
		super(parent, style);
		gallery = parent;
		parent.groups.add(this);
	}

	/** A tile inside a group. */
	public GalleryItem(GalleryItem parent, int style) {
		super(parent, style);
		gallery = parent.gallery;
		parent.items.add(this);
	}

	public GalleryItem getItem(int index) {
		return items.get(index);
	}

	public GalleryItem[] getItems() {
		return items.toArray(new GalleryItem[0]);
	}

	@Override
	public void dispose() {
		gallery.groups.remove(this);
		for (GalleryItem group : gallery.groups)
			group.items.remove(this);
		gallery.selection.remove(this);
		super.dispose();
	}

	@Override
	protected void checkSubclass() {
	}
}

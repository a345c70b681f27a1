package com.thoughtworks.twist.eclipse.ui.wizards;

import static org.junit.Assert.assertEquals;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.nebula.jface.galleryviewer.GalleryTreeViewer;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class GalleryTreeViewerTest {

	@Test
	public void showsSortedTemplatesAndKeepsTheSelectionOverARefresh() {
		Shell shell = new Shell();
		try {
			GalleryTreeViewer viewer = new GalleryTreeViewer(shell);
			viewer.setContentProvider(new ITreeContentProvider() {
				public Object[] getElements(Object input) { return new Object[] { "templates" }; }
				// The children come back unsorted, with "workflow" before "login", so only the
				// comparator can put "login" first.
				public Object[] getChildren(Object parent) { return new Object[] { "workflow", "login" }; }
				public Object getParent(Object element) { return null; }
				public boolean hasChildren(Object element) { return "templates".equals(element); }
			});
			viewer.setLabelProvider(new LabelProvider());
			viewer.setComparator(new ViewerComparator());
			viewer.setInput(new Object());

			GalleryItem first = viewer.getGallery().getItems()[0].getItem(0);
			assertEquals("login", first.getText());
			viewer.setSelection(new StructuredSelection("workflow"));
			// The refresh must keep "workflow" selected, not the first item or none.
			viewer.refresh();
			assertEquals("workflow", ((IStructuredSelection) viewer.getSelection()).getFirstElement());
		} finally {
			shell.dispose();
		}
	}
}

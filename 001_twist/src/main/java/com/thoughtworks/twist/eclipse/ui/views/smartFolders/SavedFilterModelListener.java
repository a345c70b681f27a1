/*
 * Callbacks a SavedFilterModel sends when its project or filter selection changes.
 */
package com.thoughtworks.twist.eclipse.ui.views.smartFolders;

public interface SavedFilterModelListener {
	public void projectSelectionChanged();
	public void filterSelectionChanged();
}

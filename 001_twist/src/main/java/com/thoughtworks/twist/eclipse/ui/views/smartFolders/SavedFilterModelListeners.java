/*
 * Holds SavedFilterModelListener instances in an ArrayList and calls each in registration order
 * when the model fires project or filter selection events. Duplicates are kept, so a listener
 * added twice is called twice, and remove drops one occurrence.
 */
package com.thoughtworks.twist.eclipse.ui.views.smartFolders;

import java.util.ArrayList;
import java.util.List;

public class SavedFilterModelListeners {
	private List<SavedFilterModelListener> listeners;
	public SavedFilterModelListeners() {
		listeners = new ArrayList<SavedFilterModelListener>();
	}
	public void addSavedFilterModelListener(SavedFilterModelListener modelListener) {
		listeners.add(modelListener);
	}
	public void removeSavedFilterModelListener(SavedFilterModelListener modelListener) {
		listeners.remove(modelListener);
	}
	public void fireProjectSelectionChanged() {
		for (SavedFilterModelListener listener : listeners) {
			listener.projectSelectionChanged();
		}
	}
	public void fireFilterSelectionChanged() {
		for (SavedFilterModelListener listener : listeners) {
			listener.filterSelectionChanged();
		}
	}
}

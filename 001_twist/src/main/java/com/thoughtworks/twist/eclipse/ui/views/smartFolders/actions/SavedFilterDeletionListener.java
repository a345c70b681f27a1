/*
 * Menu listener that re-evaluates, each time its menu opens, whether the delete action may be
 * used. Deletion is disabled while the default filter is selected or when no saved filters exist.
 */
package com.thoughtworks.twist.eclipse.ui.views.smartFolders.actions;

import com.thoughtworks.twist.eclipse.ui.views.smartFolders.SavedFilterModel;

import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;

public class SavedFilterDeletionListener implements MenuListener {

	private final SavedFilterModel model;
	private final DeleteSavedFilterAction deleteSmartFolderAction;

	public SavedFilterDeletionListener(SavedFilterModel model, DeleteSavedFilterAction deleteSmartFolderAction) {
		this.model = model;
		this.deleteSmartFolderAction = deleteSmartFolderAction;
	}

	@Override
	public void menuHidden(MenuEvent e) {	}

	@Override
	public void menuShown(MenuEvent e) {
		// Either condition alone is enough to disable the action; both must be false to enable it.
		if((model.isDefaultSmartFolderSelection())||(model.hasNoSmartFolders())){
			deleteSmartFolderAction.setEnabled(false);
		}else{
			deleteSmartFolderAction.setEnabled(true);
		}
	}
}

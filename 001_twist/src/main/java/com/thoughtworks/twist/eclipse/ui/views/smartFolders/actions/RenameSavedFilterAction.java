/*
 * Opens a rename dialog for the selected saved filter and then passes the name the dialog reports
 * to the saved-filter notification. The model and table go to the dialog, which does the renaming
 * itself.
 */
package com.thoughtworks.twist.eclipse.ui.views.smartFolders.actions;

import com.thoughtworks.twist.eclipse.ui.views.smartFolders.FilterSavedNotification;
import com.thoughtworks.twist.eclipse.ui.views.smartFolders.RenameFilterDialog;
import com.thoughtworks.twist.eclipse.ui.views.smartFolders.SavedFilterModel;
import com.thoughtworks.twist.eclipse.ui.views.smartFolders.SavedFilterTable;

import org.eclipse.jface.action.Action;

public class RenameSavedFilterAction extends Action {

	private final SavedFilterModel model;
	private final FilterSavedNotification filterSavedNotification;
	private final SavedFilterTable smartFoldersTable;

	public RenameSavedFilterAction(SavedFilterModel model, FilterSavedNotification filterSavedNotification, SavedFilterTable smartFoldersTable) {
		this.model = model;
		this.filterSavedNotification = filterSavedNotification;
		this.smartFoldersTable = smartFoldersTable;
	}

	@Override
	public String getText() {
		return "Rename this Filter";
	}

	@Override
	public void run() {
		showDialog();
	}

	private void showDialog() {
		RenameFilterDialog renameFilterDialog = new RenameFilterDialog(model, smartFoldersTable);
		renameFilterDialog.open();
		// The dialog's open() result is not checked, so this notification is sent on every run
		// with whatever name the dialog returns after it has been opened.
		filterSavedNotification.filterUpdatedAs(renameFilterDialog.getSavedFilterName());
	}
}

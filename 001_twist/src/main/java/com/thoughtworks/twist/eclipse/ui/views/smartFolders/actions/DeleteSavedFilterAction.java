/*
 * Asks the user to confirm deleting the currently selected saved filter, naming it in the prompt,
 * and on confirmation removes it from the shared model and rebuilds the table so the list matches
 * the model.
 */
package com.thoughtworks.twist.eclipse.ui.views.smartFolders.actions;

import com.thoughtworks.twist.eclipse.ui.util.EclipseUtil;
import com.thoughtworks.twist.eclipse.ui.views.smartFolders.SavedFilterModel;
import com.thoughtworks.twist.eclipse.ui.views.smartFolders.SavedFilterTable;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;

public class DeleteSavedFilterAction extends Action {

	private final SavedFilterModel model;
	private final SavedFilterTable smartFoldersTable;

	public DeleteSavedFilterAction(SavedFilterModel model, SavedFilterTable smartFoldersTable) {
		this.model = model;
		this.smartFoldersTable = smartFoldersTable;
	}

	@Override
	public String getText() {
		return "Delete Saved Filter";
	}

	@Override
	public void run() {
		boolean confirmed = MessageDialog.openConfirm(EclipseUtil.activeShell(), "Delete saved filter", "Are you sure you want to delete the saved filter " + "\"" + model.selectedSmartFolder() + "\"?");
		if (confirmed) {
			model.deleteSelectedSmartFolder();
			// The table is reset only after the model deletion, so it redraws from the model
			// without the removed entry; on cancel neither is touched.
			smartFoldersTable.resetTable();
		}
	}
}

/*
 * Menu action for one saved filter (smart folder) with a fixed label, whose run passes straight to
 * the model's own scenario execution.
 */
package com.thoughtworks.twist.eclipse.ui.views.actions;

import com.thoughtworks.twist.eclipse.ui.views.smartFolders.SavedFilterModel;

import org.eclipse.jface.action.Action;

public class ExecuteScenariosInSmartFolderAction extends Action {

	private final SavedFilterModel model;

	public ExecuteScenariosInSmartFolderAction(final SavedFilterModel model) {
		this.model = model;
	}

	@Override
	public String getText() {
		return "Execute Scenarios for this Filter";
	}

	@Override
	public void run() {
		model.executeScenariosInSmartFolder();
	}

}

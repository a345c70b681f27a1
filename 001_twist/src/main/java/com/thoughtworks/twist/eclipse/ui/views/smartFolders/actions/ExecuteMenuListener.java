/*
 * Menu listener that enables or disables the execute-scenarios action each time its menu opens,
 * based on whether the selected project has any saved filters.
 */
package com.thoughtworks.twist.eclipse.ui.views.smartFolders.actions;

import com.thoughtworks.twist.eclipse.ui.views.actions.ExecuteScenariosInSmartFolderAction;
import com.thoughtworks.twist.eclipse.ui.views.smartFolders.SavedFilterModel;

import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;

public class ExecuteMenuListener implements MenuListener {

	private final SavedFilterModel model;
	private final ExecuteScenariosInSmartFolderAction executeScenariosAction;

	public ExecuteMenuListener(SavedFilterModel model, ExecuteScenariosInSmartFolderAction executeScenariosAction) {
		this.model = model;
		this.executeScenariosAction = executeScenariosAction;
	}
	@Override
	public void menuHidden(MenuEvent e) {	}

	@Override
	public void menuShown(MenuEvent e) {
		// The check runs on every menuShown, so the action's enabled state tracks the model at the
		// moment the menu appears. An empty list disables it and any non-empty list enables it.
		if (model.smartFoldersForSelectedProject().isEmpty()) {
			executeScenariosAction.setEnabled(false);
		} else {
			executeScenariosAction.setEnabled(true);
		}
	}
}

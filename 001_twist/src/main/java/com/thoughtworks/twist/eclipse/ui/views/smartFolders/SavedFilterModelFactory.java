/*
 * Builds a SavedFilterModel over a DefaultProjectRepository and registers it with the monitor for
 * project events.
 */
package com.thoughtworks.twist.eclipse.ui.views.smartFolders;

import com.thoughtworks.twist.eclipse.core.project.TwistProjectMonitor;

public class SavedFilterModelFactory {
	public SavedFilterModel create(TwistProjectMonitor monitor) {
		SavedFilterModel model = new SavedFilterModel(new DefaultProjectRepository());
		monitor.addProjectListener(model);
		return model;
	}
}

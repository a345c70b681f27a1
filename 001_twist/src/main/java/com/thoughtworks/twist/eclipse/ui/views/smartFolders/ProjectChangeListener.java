/*
 * Callbacks for a project changing or being refreshed, and for no project being available.
 */
package com.thoughtworks.twist.eclipse.ui.views.smartFolders;

import org.eclipse.core.resources.IProject;

public interface ProjectChangeListener {
    void projectChanged(IProject project);
    void projectRefresh(IProject project);

    void noAvailableProjects();
}

/*
 * A viewer filter that keeps only resources belonging to one given project.
 */
package com.thoughtworks.twist.eclipse.ui.views.smartFolders;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

final class ProjectFilter extends ViewerFilter {
    private final IProject project;

    ProjectFilter(IProject project) {
        this.project = project;
    }

    public boolean select(Viewer viewer, Object parentElement, Object element) {
        // The project is compared by identity, not equals. Every element must be an IResource, or
        // the cast throws ClassCastException.
        if(((IResource)element).getProject() == project)
            return true;
        return false;
    }
}

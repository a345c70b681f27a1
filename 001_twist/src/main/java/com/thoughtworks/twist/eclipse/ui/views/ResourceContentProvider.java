/*
 * Builds the scenario tree. Given the workspace root, it returns the projects that carry the Twist
 * nature and contain a scenarios folder, and given an open project it returns the .scn files at
 * the top of that folder. getChildren delegates to getElements, so deeper levels reuse the same
 * checks, and anything that is neither the root nor a project yields null. Workspace exceptions
 * come back as a RuntimeException wrapping the original.
 */
package com.thoughtworks.twist.eclipse.ui.views;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.model.WorkbenchContentProvider;

public final class ResourceContentProvider extends WorkbenchContentProvider {

    public Object[] getElements(Object inputElement) {
        try {
            // This is checked first, so that a resource removed from the workspace produces null
            // children instead of being queried as a project or folder.
            if (isMissingResource(inputElement)) {
                return null;
            }
            if (inputElement instanceof IWorkspaceRoot) {
                IProject[] projects = ((IWorkspaceRoot) inputElement).getProjects();
                ArrayList<IProject> scenarioProjectList = new ArrayList<IProject>();
                for (IProject iProject : projects) {
                    // A project needs both the folder and the nature; if either is missing, the
                    // project does not appear.
                    if (getScenarioFolder(iProject).exists() && iProject.hasNature("com.thoughtworks.twist.eclipse.core.twistNatureID")) {
                        scenarioProjectList.add(iProject);
                    }
                }
                return scenarioProjectList.toArray();
            } else if (inputElement instanceof IProject) {
                IProject project = (IProject) inputElement;
                if (!project.isOpen()) {
                    return null;
                }
                if (!getScenarioFolder(project).exists()) {
                    return null;
                }
                // Members are read one level deep, so files inside subfolders of scenarios are not
                // listed.
                return getAllScenarios(getScenarioFolder(project).members());
            }
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    private IFolder getScenarioFolder(IProject iProject) {
        return iProject.getFolder("scenarios");
    }

    private boolean isMissingResource(Object inputElement) {
        if (inputElement instanceof IResource) {
            if (!((IResource) inputElement).exists()) {
                return true;
            }
        }
        return false;
    }

    private IFile[] getAllScenarios(IResource[] members) {
        List<IFile> scenarios = new ArrayList<IFile>();
        for (IResource resource : members) {
            if (resource instanceof IFile) {
                IFile file = ((IFile) resource);
                // The match is exact and case sensitive: "Checkout.scn" is kept, while
                // "Checkout.SCN" and files without an extension are dropped.
                if ("scn".equals(file.getFileExtension())) {
                    scenarios.add(file);
                }
            }
        }
        return scenarios.toArray(new IFile[0]);
    }


    public Object[] getChildren(Object parentElement) {
        return getElements(parentElement);
    }

    public Object getParent(Object element) {
        return ((IResource) element).getParent();
    }

    public boolean hasChildren(Object element) {
        try {
            if (!(element instanceof IContainer)) {
                return false;
            } else if (element instanceof IProject) {
                if (!((IProject) element).isOpen()) {
                    return false;
                }
            }
            // Any member counts here, so an open project can report children even when getElements
            // would return null for it, such as when it lacks a scenarios folder.
            if (((IContainer) element).members().length > 0) {
                return true;
            } else {
                return false;
            }
        } catch (CoreException e) {
            throw new RuntimeException(e);
        }
    }
}

/*
 * Supplies the tree contents for the concept view. Given the workspace root, it returns the
 * Twist-nature projects that have an ExtractedConcepts folder, and given an open project it
 * returns the .cpt files lying directly in that folder. getChildren reuses getElements, so each
 * tree level goes through the same type checks, and any other element, such as a concept file,
 * gets null children. Checked exceptions from the workspace are rethrown wrapped in
 * RuntimeException.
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

final class ConceptResourceContentProvider extends WorkbenchContentProvider {
    public Object[] getElements(Object inputElement) {
        try {
            // A resource that no longer exists yields null here and is not queried further.
            if (isMissingResource(inputElement)) {
                return null;
            }
            if (inputElement instanceof IWorkspaceRoot) {
                IProject[] projects = ((IWorkspaceRoot) inputElement).getProjects();
                ArrayList<IProject> conceptsProjectList = new ArrayList<IProject>();
                for (IProject iProject : projects) {
                    // Both tests must pass, so a Twist project without the folder, or a plain
                    // project that has one, is left out of the root list.
                    if (getExtractedConcepts(iProject).exists() && iProject.hasNature("com.thoughtworks.twist.eclipse.core.twistNatureID")) {
                        conceptsProjectList.add(iProject);
                    }
                }
                return conceptsProjectList.toArray();
            } else if (inputElement instanceof IProject) {
                IProject project = (IProject) inputElement;
                if (!project.isOpen()) {
                    return null;
                }
                if (!getExtractedConcepts(project).exists()) {
                    return null;
                }
                // Only direct members are considered, and getAllConcepts keeps only files, so
                // subfolders of ExtractedConcepts contribute nothing.
                return getAllConcepts(getExtractedConcepts(project).members());
            }
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private IFolder getExtractedConcepts(IProject iProject) {
        return iProject.getFolder("ExtractedConcepts");
    }

    private boolean isMissingResource(Object inputElement) {
        if (inputElement instanceof IResource) {
            if (!((IResource) inputElement).exists()) {
                return true;
            }
        }
        return false;
    }

    private IFile[] getAllConcepts(IResource[] members) {
        List<IFile> concepts = new ArrayList<IFile>();
        for (IResource resource : members) {
            if (resource instanceof IFile) {
                IFile file = ((IFile) resource);
                // getFileExtension gives the text after the last dot, and the comparison is case
                // sensitive, so "Login.cpt" matches while "Login.CPT" and files without an
                // extension do not.
                if ("cpt".equals(file.getFileExtension())) {
                    concepts.add(file);
                }
            }
        }
        return concepts.toArray(new IFile[0]);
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
            // Every member of the container counts here, of any kind, not only those that
            // getElements would return for it.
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

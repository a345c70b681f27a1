/*
 * Holds the current project list and which project is selected, as a WrappedProject. At
 * construction, and after a refresh that removes or closes the selection, it selects the first
 * open project. If no project is open, it falls back to the wrapper for null. The name list it
 * returns for the UI also includes the selected name, or a prompt, at the front when that name is
 * not a project name.
 */
package com.thoughtworks.twist.eclipse.ui.views.smartFolders;

import com.thoughtworks.twist.core.utils.CollectionsUtils;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;

public class ProjectList {

    private List<IProject> allProjects;

    private WrappedProject currentSelection;

    private static final class ProjectToName implements CollectionsUtils.Transformer<IProject, String> {
        public String transform(IProject t) {
            return t.getName();
        }
    }

    public ProjectList(List<IProject> allProjects) {
        this.allProjects = allProjects;
        initialize();
    }

    public void initialize() {
        if (!allProjects.isEmpty() && anyOpenProjectAvailable()) {
                setCurrentProject(firstOpenProject());
        } else {
            resetCurrentSelection();
        }
    }

    private IProject firstOpenProject() {
        for (IProject project : allProjects) {
            if (project.isOpen())
                return project;
        }
        // Unreachable from initialize, which first checks that an open project exists.
        throw new RuntimeException("No open projects");
    }

    private boolean anyOpenProjectAvailable() {
        for (IProject project : allProjects) {
            if(project.isOpen())
                return true;
        }
        return false;
    }

    private void setCurrentProject(IProject project) {
        currentSelection = WrappedProject.WrappedFactory.projectFor(project);
    }
    
    public List<String> getProjectNames(){
        List<String> projectNames = (List) CollectionsUtils.map(allProjects, new ProjectToName());
        // For example, with projects A and B and no selection, the result is ["Please select a
        // Twist project...", "A", "B"].
        if (!projectNames.contains(selectedProjectName()))
            projectNames.add(0, selectedProjectName());
        // Copies the names into a fixed-size list, so callers cannot add or remove entries.
        return Arrays.asList(projectNames.toArray(new String[] {}));
    }

    public WrappedProject selectedProject(){
        return currentSelection;
    }

    /**
     * The current selection survives a refresh while it is still open and in the new list;
     * otherwise the list reinitializes.
     */
    public void refresh(List<IProject> projects) {
        allProjects = projects;
        if(isCurrentSelectionDeleted())
            initialize();
    }

    public String selectedProjectName() {
        // WrappedProject.NONE counts as no selection, and the prompt then depends on whether any
        // projects exist at all.
        if(currentSelection == WrappedProject.NONE)
            return projectSelectionMessage();
        return currentSelection.getName();
    }

    private String projectSelectionMessage() {
        return (allProjects.isEmpty() ? 
                 "Please create a new Twist project..." : 
                 "Please select a Twist project...");
    }

    private boolean isCurrentSelectionDeleted() {
        return !currentSelection.isOpenAndIn(allProjects);
    }

    /**
     * An unknown name leaves the selection unchanged. If several projects share the name, the last
     * match wins.
     */
    public void selectProject(String projectName) {
        for (IProject project : allProjects) {
            if(project.getName().equals(projectName))
                setCurrentProject(project);
        }
    }

    private void resetCurrentSelection() {
        setCurrentProject(null);
    }

    public boolean isEmpty() {
        return getProjectNames().isEmpty();
    }
}

/*
 * Wraps the selected project so the saved-filter model never has to check for null: projectFor
 * returns a DefaultWrappedProject for a real project and the shared NONE for null. Through its
 * methods the model reads, saves and deletes named filters in a ProjectRepository, tells project
 * and tag listeners about changes, and reads tags, scenarios, language and the underlying
 * IProject.
 */
package com.thoughtworks.twist.eclipse.ui.views.smartFolders;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.execution.Language;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.Bag;
import org.apache.commons.collections.bag.TreeBag;
import org.eclipse.core.resources.IProject;

public interface WrappedProject {
    class WrappedFactory {
        /**
         * Null maps to the shared NONE instance, so each "no project" state is the same object.
         */
        public static WrappedProject projectFor(IProject selectedProject) {
            if (selectedProject == null)
                return WrappedProject.NONE;
            return new DefaultWrappedProject(selectedProject);
        }
    }

    List<String> smartFoldersFrom(ProjectRepository repository);

    void notifyProjectChanged(ProjectChangeListener listener);

    String smartFolderExpression(ProjectRepository repository, String selectedSmartFolder);

    void notifyProjectRefresh(ProjectChangeListener listener);

    void notifyTagListeners(SavedFilterModel.TagExpressionChangeListener listener, String tagFilterExpression);

    void saveSmartFolder(ProjectRepository repository, String name, String tagExpression);

    void deleteSmartFolder(ProjectRepository projectRepository, String currentSavedTag);

    ProjectFilter projectFilter();

    Bag getAllTags(ProjectRepository projectRepository);

    String getName();

    boolean isOpenAndIn(List<IProject> allProjects);

    void executeScenariosInSmartFolder(ProjectRepository projectRepository, String filterExpression);

    List<Scenario> getAllScenarios();

    Language language();
    /**
     * Stands in when no project is selected. It returns empty lists, bags and strings, false or
     * null, and does nothing on save, delete and execute. Its notify methods tell listeners that
     * no project is available or that the expression is empty.
     */
    WrappedProject NONE = new WrappedProject() {

        public List<String> smartFoldersFrom(ProjectRepository repository) {
            return new ArrayList<String>();
        }

        public void notifyProjectChanged(ProjectChangeListener listener) {
            // Both the change and the refresh notifications report noAvailableProjects.
            listener.noAvailableProjects();
        }

        public void notifyProjectRefresh(ProjectChangeListener listener) {
            listener.noAvailableProjects();
        }

        public String smartFolderExpression(ProjectRepository repository, String selectedSmartFolder) {
            return "";
        }

        public void notifyTagListeners(SavedFilterModel.TagExpressionChangeListener listener, String tagFilterExpression) {
            // Ignores the expression it is given and always sends "" to the listener.
            listener.tagExpressionChanged("");
        }

        public void saveSmartFolder(ProjectRepository repository, String name, String tagExpression) {
        }

        public ProjectFilter projectFilter() {
            // A filter built around a null project.
            return new ProjectFilter(null);
        }

        public Bag getAllTags(ProjectRepository projectRepository) {
            return new TreeBag();
        }

        public String getName() {
            return "";
        }

        // Always false, so NONE never counts as an open project in any list.
        public boolean isOpenAndIn(List<IProject> allProjects) {
            return false;
        }

        public void deleteSmartFolder(ProjectRepository projectRepository, String currentSavedTag) {
        }

        public void executeScenariosInSmartFolder(ProjectRepository projectRepository, String filterExpression) {
        }

        public List<Scenario> getAllScenarios() {
            return new ArrayList<Scenario>();
        }

        public Language language() {
            // Callers get null here and from getTarget, so the view's getSelectedProject returns
            // null when nothing is selected.
            return null;
        }
        
        public IProject getTarget() {
            return null;
        }
    };

    IProject getTarget();

}

/*
 * Wraps one IProject so the smart-folder view can act on the selected project without passing the
 * project around. Most methods hand the wrapped project to a ProjectRepository, a listener or the
 * plugin workspace. Equality and hash code follow the wrapped project, so two wrappers of the same
 * project count as the same in collections.
 */
package com.thoughtworks.twist.eclipse.ui.views.smartFolders;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.eclipse.core.editor.PluginRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections.Bag;
import org.eclipse.core.resources.IProject;

public class DefaultWrappedProject implements WrappedProject{
    private final IProject project;

    public DefaultWrappedProject(IProject selectedProject) {
        project = selectedProject;
    }

    public List<String> smartFoldersFrom(ProjectRepository repository) {
        // Arrays.asList is fixed-size, so the names are copied into an ArrayList that callers can
        // add to or remove from.
        return new ArrayList<String> (Arrays.asList(repository.smartFoldersFor(project)));
    }

    public void notifyProjectChanged(ProjectChangeListener listener) {
        listener.projectChanged(project);
    }
    
    public void notifyProjectRefresh(ProjectChangeListener listener) {
        listener.projectRefresh(project);
    }
    
    public String smartFolderExpression(ProjectRepository repository, String selectedSmartFolder) {
        return repository.smartFolderExpressionFor(selectedSmartFolder, project);
    }
    
    /**
     * The project plays no part here; the expression goes straight to the listener.
     */
    public void notifyTagListeners(SavedFilterModel.TagExpressionChangeListener listener, String tagFilterExpression){
        listener.tagExpressionChanged(tagFilterExpression);
    }
    
    public void saveSmartFolder(ProjectRepository repository, String selectedSmartFolder, String filterExpression) {
        repository.saveSmartFolder(selectedSmartFolder, filterExpression, project);
    }

    public void deleteSmartFolder(ProjectRepository repository, String selectedSmartFolder) {
        repository.deleteSmartFolder(selectedSmartFolder, project);
    }

    public ProjectFilter projectFilter() {
        return new ProjectFilter(project);
    }

    public Bag getAllTags(ProjectRepository repository) {
        return repository.allTagsIn(project);
    }
    
    @Override
    public boolean equals(Object obj) {
        // instanceof rejects null and any other WrappedProject implementation, so only wrappers of
        // this class can be equal.
        if(!(obj instanceof DefaultWrappedProject))
            return false;
        DefaultWrappedProject other = (DefaultWrappedProject) obj;
        return project.equals(other.project);
    }
    
    @Override
    public int hashCode() {
        return project.hashCode();
    }

    public String getName() {
        return project.getName();
    }

    /**
     * True only when the project is in the list, judged by equals, and is also open. ProjectList
     * treats a false result as the selection having gone away.
     */
    public boolean isOpenAndIn(List<IProject> allProjects) {
        if(allProjects.contains(project) && project.isOpen())
            return true;
        return false;
    }

    /**
     * Unlike the methods that take a repository, this one and language() go directly to the plugin
     * workspace.
     */
    public List<Scenario> getAllScenarios() {
        return PluginRegistry.getWorkspace().getAllScenariosIn(project);
    }

    public Language language() {
        return PluginRegistry.getWorkspace().languageForProject(project);
    }

    public void executeScenariosInSmartFolder(ProjectRepository repository, String filterExpression) {
        repository.executeScenariosInSmartFolder(project, filterExpression); 
    }

    public IProject getTarget() {
        return project;
    }
}

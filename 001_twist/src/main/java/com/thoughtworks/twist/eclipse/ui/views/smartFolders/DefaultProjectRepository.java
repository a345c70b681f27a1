/*
 * Implements ProjectRepository mostly by forwarding each smart-folder operation for a project
 * (listing, looking up an expression, saving, deleting, tags) to the workspace taken from
 * PluginRegistry at construction. Running a smart folder is the one operation with its own logic.
 * It resolves the folder's tag expression to scenarios, keeps the project's scenario files whose
 * names match those scenarios' names, and lets FileTypeAction choose the manual, automated or
 * mixed launch mode.
 */
package com.thoughtworks.twist.eclipse.ui.views.smartFolders;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.Scenarios;
import com.thoughtworks.twist.eclipse.core.editor.PluginRegistry;
import com.thoughtworks.twist.eclipse.core.project.TwistProject;
import com.thoughtworks.twist.eclipse.core.project.TwistWorkspace;
import com.thoughtworks.twist.eclipse.ui.views.actions.ScenarioExecutionMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections.Bag;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

public class DefaultProjectRepository implements ProjectRepository {
    /**
     * Fetched once in the constructor and reused for every call on this instance.
     */
    private final TwistWorkspace twistWorkspace;
    
    public DefaultProjectRepository() {
        twistWorkspace = PluginRegistry.getWorkspace();
    }
    
    public List<IProject> getAllProjects() {
        return twistWorkspace.getAllTwistProjects();
    }
    
    /**
     * An existing but closed project is opened before its smart folders are read. A project that
     * does not exist is passed to the workspace as it is.
     */
    public String[] smartFoldersFor(IProject project) {
        if (project.exists()) {
            if (!project.isOpen()) {
                openProject(project);
            }
        }
        String[] allSmartFolders = twistWorkspace.allSmartFoldersIn(project);
        return allSmartFolders;
    }

    private void openProject(IProject project) {
        try {
            project.open(new NullProgressMonitor());
        } catch (CoreException e) {
            // The checked CoreException is rethrown unchecked, with the project name, because the
            // interface methods declare no exceptions.
            throw new RuntimeException("Error opening project " + project.getName(), e);
        }
    }

    public String smartFolderExpressionFor(String selectedSmartFolder, IProject project) {
        return twistWorkspace.findInSmartFolderExpression(project, selectedSmartFolder);
    }
    
    public void saveSmartFolder(String folderName, String tagExpression, IProject project) {
        twistWorkspace.saveSmartFolderInto(project, folderName, tagExpression);
    }

    public void deleteSmartFolder(String selectedSmartFolder, IProject project) {
        twistWorkspace.deleteSmartFolder(selectedSmartFolder, project);
    }

    public Bag allTagsIn(IProject project) {
        return twistWorkspace.tagsIn(project);
    }
    
    private TwistProject getTwistProject(IProject project) {
        return twistWorkspace.getTwistProject(project);
    }
    
    private Collection<Scenario> scenariosInSmartFolder(IProject project, String filterExpression) {
        TwistProject twistProject = getTwistProject(project);
        // The tag filter runs over all of the project's scenarios, interpreted with the project's
        // runtime language.
        Scenarios scenarios = new Scenarios(twistProject.runtimeLanguage(), twistProject.getScenarios());
        return scenarios.scenariosWithTagExpression(filterExpression);
    }

    public void executeScenariosInSmartFolder(final IProject project, String filterExpression) {
        final Collection<Scenario> selectedScenarios = scenariosInSmartFolder(project, filterExpression);
        // Takes every scenario file of the project and keeps those whose names appear among the
        // names of the selected scenarios.
        final IFile[] selectedScenarioFiles = getSelectedScenarioFiles(getTwistProject(project).getAllScenarioFiles().toArray(new IFile[]{}), getFileNames(project, selectedScenarios));
        
        // Each branch launches the same file array for the same project and differs only in
        // execution mode.
        ScenarioTypeCallback callBack = new ScenarioTypeCallback() {
            public void manual() {
                ScenarioExecutionMode.ALL_MANUAL.launch(selectedScenarioFiles, project);
            }

            public void automated() {
                ScenarioExecutionMode.ALL_AUTOMATED.launch(selectedScenarioFiles, project);
            }

            public void mixed() {
                ScenarioExecutionMode.MIXED.launch(selectedScenarioFiles, project);
            }
        };
        // FileTypeAction calls at most one of the three methods, and none for an empty selection,
        // so an empty smart folder launches nothing.
        new FileTypeAction().filetype(callBack, selectedScenarios);
    }
    
    /**
     * Matches on the last segment of each file's full path, compared by exact string equality. For
     * example, a file at /p/s/Login.scn gives "Login.scn" and is kept only if that exact string is
     * in the list. Results keep the order of scenarioFiles, and a name listed twice still yields
     * its file once.
     */
    public IFile[] getSelectedScenarioFiles(IFile[] scenarioFiles, List<String> selectedScenarios) {
        List<IFile> selectedFiles = new ArrayList<IFile>();
        for(IFile file: scenarioFiles){
            String scenarioName = file.getFullPath().toFile().getName();
            if(selectedScenarios.contains(scenarioName)){
                selectedFiles.add(file);
            }
        }
        return selectedFiles.toArray(new IFile[]{});
    }

    /**
     * Returns the scenario names in the collection's iteration order; duplicates are kept.
     */
    private List<String> getFileNames(final IProject project, final Collection<Scenario> selectedScenarios) {
        List<String> fileNames= new ArrayList<String>();
        for(Scenario scenario : selectedScenarios) {
            String name = scenario.getName();
            fileNames.add(name);
        }
        return fileNames;
    }
}

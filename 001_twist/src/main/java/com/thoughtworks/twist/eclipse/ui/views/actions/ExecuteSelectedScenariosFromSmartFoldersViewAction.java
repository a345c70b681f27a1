/*
 * Runs the scenarios selected in the saved-filters (smart folders) view. init wraps the view in a
 * SavedFilterViewActionDelegate, which every later call relies on, so init must come first.
 * selectionChanged forwards each selection to that delegate and relabels the action. run asks the
 * delegate whether the selection is valid and which scenario files it holds, then gives the
 * delegate a callback. Whichever callback method the delegate calls picks the mode used to launch.
 */
package com.thoughtworks.twist.eclipse.ui.views.actions;

import com.thoughtworks.twist.eclipse.ui.views.smartFolders.SavedFiltersView;
import com.thoughtworks.twist.eclipse.ui.views.smartFolders.ScenarioTypeCallback;
import com.thoughtworks.twist.eclipse.ui.views.smartFolders.actions.SavedFilterViewActionDelegate;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class ExecuteSelectedScenariosFromSmartFoldersViewAction implements IViewActionDelegate {
    private SavedFilterViewActionDelegate delegate;
    
    public void init(IViewPart view) {
        // The cast requires the hosting view to be a SavedFiltersView; any other view raises
        // ClassCastException.
        delegate = new SavedFilterViewActionDelegate((SavedFiltersView) view);
    }

    public void run(IAction action) {
        if (delegate.isSelectionValid()) {
            final IFile[] files = delegate.selectedScenarios();
            // The first selected file's project is used for the whole launch.
            executionMode(files, files[0].getProject());
        }
    }
    
    public void selectionChanged(IAction action, ISelection selection) {
        delegate.handleSelectionChanged(action,selection);
        setText(action,selection); 
    }

    /**
     * When the delegate reports a project selection, the action runs every scenario in the view,
     * so the label and tooltip say so; otherwise they name the selected scenarios.
     */
    private void setText(IAction action, ISelection selection) {
        if (delegate.isProjectSelection()) {
            action.setText("Execute All Scenarios In View");
            action.setToolTipText("Execute All Scenarios In View");
        } else {
            action.setText("Execute Selected Scenarios");
            action.setToolTipText("Execute Selected scenarios");
        }
    }
    
    /**
     * Launches as well as choosing the mode: each callback method launches the same files and
     * project with its own mode.
     */
    private void executionMode(final IFile[] files, final IProject iProject) {
        ScenarioTypeCallback scenarioType = new ScenarioTypeCallback() {
            public void manual() {ScenarioExecutionMode.ALL_MANUAL.launch(files, iProject);}
            public void automated() {ScenarioExecutionMode.ALL_AUTOMATED.launch(files, iProject);}
            public void mixed() {ScenarioExecutionMode.MIXED.launch(files, iProject);}
        };
        delegate.deriveFilesType(scenarioType);
    }

}

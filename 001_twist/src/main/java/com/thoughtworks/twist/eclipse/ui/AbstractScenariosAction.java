/*
 * Applies one modification to every scenario file selected in the scenario view, and subclasses
 * choose the modification through doRun(ScenarioModifier). selectionChanged caches the IFile
 * entries of the current selection. doRun(IAction, ISelection) first saves editors, then wraps
 * each cached file in a ScenarioModifier. That modifier writes straight to disk. Last, it
 * refreshes the open scenario editors.
 */
package com.thoughtworks.twist.eclipse.ui;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.ScenarioModifier;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.utils.Resources;
import com.thoughtworks.twist.eclipse.ui.views.actions.ScenarioViewActionDelegate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public abstract class AbstractScenariosAction extends ScenarioViewActionDelegate {
    /**
     * Rebuilt on each selection change; doRun iterates over it, so a selection must have been
     * processed first.
     */
    private IFile[] scenarioFiles;

    @Override
    protected void doRun(IAction action, ISelection selection) {
        // Saving first matters because the modifier reads the file's contents from disk, so
        // unsaved editor text would otherwise be ignored or overwritten.
        Resources.saveAndRefreshEditors();
        for (IFile iFile : scenarioFiles) {
            Scenario scenario = TwistCorePlugin.getDefault().getTwistWorkspace().getScenario(iFile);
            ProjectScenarioDocumentExternalModifier modifier = new ProjectScenarioDocumentExternalModifier(iFile);
            ScenarioModifier scenarioTypeAction = new ScenarioModifier(scenario, modifier);
            doRun(scenarioTypeAction);
        }
        // Runs once after all files are written, so open editors show the changed text.
        refreshEditors();
    }

    private void refreshEditors() {
        Resources.refreshScenarioEditors();
    }

    protected abstract void doRun(ScenarioModifier scenario);

    public void selectionChanged(IAction action, ISelection aSelection) {
        super.selectionChanged(action, aSelection);
        setSelectedScenarioFiles();
    }

    private void setSelectedScenarioFiles() {
        // Casts on the assumption that the view always supplies a structured selection; any other
        // kind throws ClassCastException.
        IStructuredSelection selection = (IStructuredSelection) getSelection();
        Object[] array = selection.toArray();
        List<Object> scenarios = filterOutProjects(array);
        // Only IFile objects survive the filter, so copying into an IFile array cannot fail; an
        // empty selection yields an empty array and doRun changes nothing.
        scenarioFiles = scenarios.toArray(new IFile[0]);
    }

    private List<Object> filterOutProjects(Object[] array) {
        // The copy into an ArrayList is needed because the list from Arrays.asList is fixed-size
        // and CollectionUtils.filter removes rejected elements in place.
        List<Object> scenarios = new ArrayList<Object>(Arrays.asList(array));
        CollectionUtils.filter(scenarios, new Predicate() {
            @Override
            public boolean evaluate(Object object) {
                return object instanceof IFile;
            }
        });
        return scenarios;
    }
}

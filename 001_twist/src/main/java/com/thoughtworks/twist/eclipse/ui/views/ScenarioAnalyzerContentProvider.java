/*
 * Feeds a tree of duplicated steps: the Steps keys of the input map are the roots, and each key's
 * children are the BlockInScenario set it maps to. getElements must receive the map first, because
 * getChildren looks keys up in the map it stored.
 */
package com.thoughtworks.twist.eclipse.ui.views;

import com.thoughtworks.twist.core.analyzer.BlockInScenario;
import com.thoughtworks.twist.core.analyzer.Steps;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.model.WorkbenchContentProvider;

final class ScenarioAnalyzerContentProvider extends WorkbenchContentProvider {
    private Map<Steps, Set<BlockInScenario>> duplicateMap = new HashMap<Steps, Set<BlockInScenario>>();
    private IProject project;

    public ScenarioAnalyzerContentProvider(IProject project) {
        this.project = project;
    }

    public Object[] getElements(Object element) {
        if (element instanceof Map) {
            this.duplicateMap = (Map<Steps, Set<BlockInScenario>>) element;
            return this.duplicateMap.keySet().toArray();
        }
        return super.getElements(element);
    }

    public Object[] getChildren(Object element) {
        if (element instanceof Steps) {
            return duplicateMap.get(element).toArray();
        }
        return super.getChildren(element);
    }

    public boolean hasChildren(Object element) {
        // Only Steps report children, so BlockInScenario entries are leaves, and getParent answers
        // the constructor's project for every element.
        return element instanceof Steps;
    }

    public Object getParent(Object element) {
        return project;
    }

}

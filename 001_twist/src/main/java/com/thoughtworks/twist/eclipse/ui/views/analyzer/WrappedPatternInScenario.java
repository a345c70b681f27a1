/*
 * Double-click listener that first tells the DuplicationViewer which ScenariosList the click came
 * from, then passes the event to a shared PatternInScenario, which opens the file and highlights
 * the block.
 */
package com.thoughtworks.twist.eclipse.ui.views.analyzer;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;

public class WrappedPatternInScenario implements IDoubleClickListener {
    private final ScenariosList scenariosList;
    private final DuplicationViewer viewer;
    private final ScenariosList.PatternInScenario patternInScenario;

    public WrappedPatternInScenario(final ScenariosList scenariosList, final DuplicationViewer viewer, final ScenariosList.PatternInScenario patternInScenario) {
        this.scenariosList = scenariosList;
        this.viewer = viewer;
        this.patternInScenario = patternInScenario;
    }

    public void doubleClick(final DoubleClickEvent event) {
        // The current list is recorded before delegating, so the viewer already knows it when the
        // editor opens.
        viewer.setCurrentList(scenariosList);
        patternInScenario.doubleClick(event);
    }
}

/*
 * Menu action that switches the open scenario between manual and automated, saving the editor
 * before and after the change.
 */
package com.thoughtworks.twist.eclipse.core.editor.action;

import com.thoughtworks.twist.core.ScenarioModificationAction;
import com.thoughtworks.twist.core.ScenarioModifier;
import com.thoughtworks.twist.eclipse.ui.editor.ScenarioEditor;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.TextSelection;

public class ToggleScenarioTypeEditorAction extends Action implements TwistAction {

    private final ScenarioEditor scenarioEditor;

    public ToggleScenarioTypeEditorAction(ScenarioEditor scenarioEditor) {
        this.scenarioEditor = scenarioEditor;
    }

    @Override
    public String getText() {
        // Computed on every call, so the label follows the scenario's current type.
        if (scenarioEditor.getScenario().isManual())
            return "Mark as Automated Scenario";
        else
            return "Mark as Manual Scenario";
    }

    @Override
    public void run() {
        scenarioEditor.doSave(new NullProgressMonitor());
        // The toggle edits the viewer's document through its adapter, between the two saves.
        new ScenarioModifier(scenarioEditor.getScenario(), scenarioEditor.getTextViewer().getDocumentAdapter()).modifyScenario(ScenarioModificationAction.TOGGLE);
        scenarioEditor.saveAndRefresh();
    }

    public boolean isEnabledState(TextSelection selection) {
        // Ignores the selection, so a group holding this action always shows it enabled.
        return true;
    }
}

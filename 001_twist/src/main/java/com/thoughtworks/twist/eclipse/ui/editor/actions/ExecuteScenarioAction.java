/*
 * Editor action that runs the open scenario, choosing manual or automated execution from the
 * scenario itself. deriveExecuteAction maps a manual scenario to EXECUTE_SCENARIO_MANUALLY and any
 * other scenario to EXECUTE_SCENARIO. run uses the chosen action only when the editor is a
 * ScenarioEditor and otherwise does nothing.
 */
package com.thoughtworks.twist.eclipse.ui.editor.actions;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.core.editor.action.TwistAction;
import com.thoughtworks.twist.eclipse.ui.editor.ScenarioEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.TextSelection;

public class ExecuteScenarioAction extends Action implements TwistAction {
  private final Editor editorPart;

  public ExecuteScenarioAction(Editor editor) {
    editorPart = editor;
  }

  @Override
  public void run() {
    if (editorPart instanceof ScenarioEditor) {
      ScenarioEditor scenarioEditor = (ScenarioEditor) editorPart;
      ExecutionAction action = deriveExecuteAction(scenarioEditor.getScenario());
      action.run(scenarioEditor);
    }
  }

  public static ExecutionAction deriveExecuteAction(Scenario scenario) {
	ExecutionAction action;
    if (scenario.isManual()) {
        action = ExecutionAction.EXECUTE_SCENARIO_MANUALLY;
    } else {
        action = ExecutionAction.EXECUTE_SCENARIO;
    }
    return action;
  }

  public boolean isEnabledState(TextSelection selection) {
	  Editor scenarioEditor = editorPart;
    // Traced through both cases: a manual scenario gets the manual action, whose isEnabled returns
    // true; any other scenario gets EXECUTE_SCENARIO, whose check of !isManual is also true for
    // that scenario.
    return deriveExecuteAction(scenarioEditor.getScenario()).isEnabled(scenarioEditor);
  }

  @Override
  public String getText() {
    return "Execute &Scenario";
  }
}

/*
 * Marks each selected scenario as automated by passing MARK_AS_AUTOMATED to the modifier that the
 * base action builds for each file.
 */
package com.thoughtworks.twist.eclipse.ui;

import com.thoughtworks.twist.core.ScenarioModificationAction;
import com.thoughtworks.twist.core.ScenarioModifier;

public class AutomatedScenariosAction extends AbstractScenariosAction {
    @Override
    protected void doRun(ScenarioModifier scenario) {
        scenario.modifyScenario(ScenarioModificationAction.MARK_AS_AUTOMATED);
    }
}

/*
 * Callback that receives a changed scenario together with its actual text.
 */
package com.thoughtworks.twist.eclipse.ui.editor;

import com.thoughtworks.twist.core.Scenario;

public interface ScenarioChangedListener {
	void scenarioChanged(Scenario scenario,String actualText);
}

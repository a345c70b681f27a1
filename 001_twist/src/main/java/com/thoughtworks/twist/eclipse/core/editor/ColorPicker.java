/*
 * Chooses the colour an editor shows for a given scenario.
 */
package com.thoughtworks.twist.eclipse.core.editor;

import com.thoughtworks.twist.core.Scenario;

import org.eclipse.swt.graphics.Color;

public interface ColorPicker {
	Color forScenario(Scenario scenario);
}

/*
 * Callback with one method for each case: manual, automated or mixed scenarios.
 */
package com.thoughtworks.twist.eclipse.ui.views.smartFolders;

public interface ScenarioTypeCallback {
	void manual();

	void automated();

	void mixed();
}

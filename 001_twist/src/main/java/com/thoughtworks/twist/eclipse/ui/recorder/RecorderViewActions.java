/*
 * Declares registration hooks for recorder dialog events; each hook takes a ViewAction, a
 * no-argument callback to run when that event occurs.
 */
package com.thoughtworks.twist.eclipse.ui.recorder;

public interface RecorderViewActions {

	public interface ViewAction {
		void execute();
	}

	void onCloseDialog(ViewAction viewAction);

	void onManualExecutionDone(ViewAction viewAction);

	void onStartRecord(ViewAction viewAction);

	void onSaveSteps(ViewAction viewAction);

	void onDiscardStep(ViewAction viewAction);

	void onValidateFixtureName(ViewAction viewAction);

	void onStartManualExecution(ViewAction viewAction);
}

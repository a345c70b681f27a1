/*
 * Declares what a recorder dialog view must offer: reporting recording outcomes, showing step and
 * fixture options, reporting fixture selection errors, opening and closing, and exposing its SWT
 * shell.
 */
package com.thoughtworks.twist.eclipse.ui.recorder;

import com.thoughtworks.twist.core.line.LineContent;

import org.eclipse.swt.widgets.Shell;

public interface RecorderView {

	void manualExecDone();

	void recordingSaved();

	void recordingDiscarded();

	void playingBack(LineContent values);

	void showRecordingOptions();

	void showStepOption(String currentStepTitle, String[] fixtureClassNames,
			boolean setFocus);

	void startManualExecution(String title);

	void clearSelectionError();

	void fixtureSelectionError(String errorMessage);

	String getSelectedFixtureName();

	void initializeUI();

	void openDialog();

	void close();

	Shell getShell();

}

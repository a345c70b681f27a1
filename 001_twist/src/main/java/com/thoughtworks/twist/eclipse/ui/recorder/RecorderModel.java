/*
 * Operations the recorder UI controller calls on a recording session: starting, cancelling or
 * leaving it, validating a class name, saving steps under a fixture, and querying fixtures, the
 * current step and re-record mode.
 */
package com.thoughtworks.twist.eclipse.ui.recorder;

import com.thoughtworks.twist.core.execution.LanguageValidationCallback;
import com.thoughtworks.twist.core.line.Sentence;

public interface RecorderModel {

	void cancelRecording();

	void exitRecordingSession();

	void isValidClassName(Sentence newClassName, LanguageValidationCallback validationCallback);

	void setRecordingListener(RecorderModelListener recorderView);

	void recordCode(String fixtureName, RecorderSessionController.ControllerFactory controllerFactory);

	String[] getFixtureList();

	String currentStep();

	boolean isRerecordMode();

	void startRecording();

}

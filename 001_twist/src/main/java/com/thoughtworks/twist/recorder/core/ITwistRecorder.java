package com.thoughtworks.twist.recorder.core;

import com.thoughtworks.twist.recorder.RecordingListener;

/**
 * A driver that can record what the user does in the application under test and tell its
 * listeners.
 */
public interface ITwistRecorder {

	/**
	 * The change this driver makes to every line it records.
	 */
	ScriptLineModificationStrategy getScriptModificationStrategy();

	/**
	 * Listeners added here hear what this driver records.
	 */
	void addRecordCommandListener(RecordingListener listener);

	void removeRecordCommandListener(RecordingListener listener);

	void beginRecording();

	void endRecording();

	/**
	 * Ends the application under test.
	 */
	void quit();
}

package com.thoughtworks.twist.messaging.service.editor;

import com.thoughtworks.twist.core.execution.TestListener;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.recorder.RecordingListener;
import com.thoughtworks.twist.recorder.core.ScriptLineModificationStrategy;

/**
 * The IDE's end of the channel to a runner: listeners registered here are told of every event
 * the runner sends. In a recording run the IDE also tells the runner when to start recording the
 * current step, when the step is done and when the recording ends; its own recording listeners
 * hear of these too.
 */
public interface EditorService {

	/**
	 * Each listener added here hears every event the runner sends.
	 */
	void addTestListener(TestListener listener);

	/**
	 * These listeners also hear of this service's own recordingStarted, recordingCompleted and
	 * abortRecording calls.
	 */
	void addRecordingListener(RecordingListener listener);

	/**
	 * The runner has its driver record the step it waits at.
	 */
	void recordingStarted(ScriptLineModificationStrategy scriptLineModificationStrategy, ListItem listItem, int lineNumber);

	/**
	 * The step the runner waits at is done (recorded or carried out by hand); the run goes on.
	 */
	void recordingCompleted();

	/**
	 * Ends the recording run.
	 */
	void abortRecording();
}

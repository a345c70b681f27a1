package com.thoughtworks.twist.recorder;

import com.thoughtworks.twist.core.execution.ErrorInfo;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.recorder.core.RecordedItem;
import com.thoughtworks.twist.recorder.core.RecordedItemCollection;
import com.thoughtworks.twist.recorder.core.ScriptLineModificationStrategy;

import java.io.Serializable;

/**
 * Hears what a driver records while the user performs a step: the start of a step's recording, the
 * recorded items, and its end, abort or failure.
 */
public interface RecordingListener extends Serializable {

	/**
	 * Recording of the given step starts; the strategy is the driver's way of changing its script
	 * lines.
	 */
	void recordingStarted(ScriptLineModificationStrategy scriptLineModificationStrategy, ListItem listItem, int lineNumber);

	/**
	 * One more item recorded for the current step.
	 */
	void record(RecordedItem toRecord);

	/**
	 * The whole recording of the step so far, sent again as it grows.
	 */
	void record(RecordedItemCollection toRecord);

	/**
	 * The step's recording is done.
	 */
	void recordingCompleted();

	/**
	 * The recording run ends.
	 */
	void abortRecording();

	/**
	 * The driver could not record; the error info says why.
	 */
	void errorInRecording(ErrorInfo errorInfo);
}

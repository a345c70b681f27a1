/*
 * Callbacks a recording model fires to its UI side: a step to record, run manually or offer
 * options for, playback progress, session start and end, and a saved recording.
 */
package com.thoughtworks.twist.eclipse.ui.recorder;

import com.thoughtworks.twist.core.line.LineContent;
import com.thoughtworks.twist.core.line.ListItem;

public interface RecorderModelListener {

	public void recordingStarted(ListItem listItem, String recordMode);

	public void manualExecution(ListItem listItem);

	public void giveRecorderOptions(ListItem listItem, String recordMode);

	public void recordingSessionStarted();

	public void recordingSessionEnded();

	public void playingBack(LineContent lineContent);

	public void recordingCompleted();

}

/*
 * Stand-in for the Frankenstein library's RecorderMode, which no registry serves: how a recorder is
 * attached to the application. In record-and-play mode it watches the mouse and focus events of the
 * Swing event queue for the whole session, and keeps events only while it is started.
 */
package com.thoughtworks.frankenstein.application;

import java.awt.AWTEvent;
import java.awt.Toolkit;

public enum RecorderMode {
	RECORD_AND_PLAY_MODE;

	public void start(PlaybackFrankensteinIntegration.Recorder recorder) {
		Toolkit.getDefaultToolkit().addAWTEventListener(recorder, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK);
	}

	public void stop(PlaybackFrankensteinIntegration.Recorder recorder) {
		Toolkit.getDefaultToolkit().removeAWTEventListener(recorder);
	}
}

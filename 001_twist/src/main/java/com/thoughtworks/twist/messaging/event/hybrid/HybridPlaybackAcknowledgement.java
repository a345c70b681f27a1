package com.thoughtworks.twist.messaging.event.hybrid;

import com.thoughtworks.twist.core.execution.ScenarioCollection;
import com.thoughtworks.twist.messaging.event.PlaybackAcknowledgement;
import com.thoughtworks.twist.messaging.event.ShutdownStrategy;

import java.io.File;

/**
 * The playback of a run started from the IDE, whose editor service has a user at hand to answer
 * the manual (hybrid) steps of automated scenarios.
 */
public class HybridPlaybackAcknowledgement extends PlaybackAcknowledgement {
	private static final long serialVersionUID = 1L;

	public HybridPlaybackAcknowledgement(File exclusionFile, ShutdownStrategy shutdownStrategy, ScenarioCollection scenarios) {
		super(exclusionFile, shutdownStrategy, scenarios);
	}
}

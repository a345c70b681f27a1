package com.thoughtworks.twist.messaging.event;

import com.thoughtworks.twist.core.execution.ScenarioCollection;
import com.thoughtworks.twist.core.execution.ScenarioExecutor;
import com.thoughtworks.twist.core.execution.TestListener;
import com.thoughtworks.twist.messaging.Acknowledgment;
import com.thoughtworks.twist.messaging.EditorConnection;

import java.io.File;

/**
 * Asks the runner to run a collection of scenarios. The exclusion file is the project's list of
 * classes that steps never bind to.
 */
public class PlaybackAcknowledgement implements Acknowledgment {
	/**
	 * The editor service writes this object and the runner reads it. A fixed ID keeps the two ends
	 * agreeing while the fields agree.
	 */
	private static final long serialVersionUID = 1L;

	private final File exclusionFile;
	private final ShutdownStrategy shutdownStrategy;
	/**
	 * Protected, so the hybrid subclass runs the same scenarios with its own manual steps. The
	 * collection must be serializable too.
	 */
	protected final ScenarioCollection scenarios;

	public PlaybackAcknowledgement(File exclusionFile, ShutdownStrategy shutdownStrategy, ScenarioCollection scenarios) {
		this.exclusionFile = exclusionFile;
		this.shutdownStrategy = shutdownStrategy;
		this.scenarios = scenarios;
	}

	public void execute(TestListener listener, EditorConnection editor) {
		// Runs in the runner with no manual steps; the editor connection is not used.
		new ScenarioExecutor(listener, scenarios).execute();
	}

	public ShutdownStrategy shutdownStrategy() {
		return shutdownStrategy;
	}

	@Override
	public String toString() {
		return "playback excluding the classes in " + exclusionFile + ", then " + shutdownStrategy;
	}
}

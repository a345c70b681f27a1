package com.thoughtworks.twist.messaging;

import com.thoughtworks.twist.core.execution.TestListener;
import com.thoughtworks.twist.messaging.event.ShutdownStrategy;

import java.io.Serializable;

/**
 * The editor service's answer to a runner that connected: what to run and how the runner ends
 * afterwards. It travels to the runner by Java serialization and runs there.
 */
public interface Acknowledgment extends Serializable {

	/**
	 * Runs in the runner; the listener sends each event back to the editor service, and the
	 * connection carries what else goes between them.
	 */
	void execute(TestListener listener, EditorConnection editor);

	/**
	 * The runner asks this of the acknowledgment it received. Every field of an implementation
	 * must be serializable for the object to reach the runner.
	 */
	ShutdownStrategy shutdownStrategy();
}

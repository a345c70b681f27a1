package com.thoughtworks.twist.messaging.event;

/**
 * What the runner does once a run has ended and its events are sent: a runner in a JVM of its own
 * exits; one that shares its JVM with the editor service (a run outside the IDE) leaves it running.
 */
public enum ShutdownStrategy {
	SYSTEM_EXIT {
		@Override
		public void shutdown() {
			// Status 0 whatever the run's result. Every thread of the JVM ends, so all events must
			// be sent first.
			System.exit(0);
		}
	},
	NONE {
		@Override
		public void shutdown() {
		}
	};

	public abstract void shutdown();
}

package com.thoughtworks.twist.core.execution;

/**
 * A Mutex that is not tied to the thread that took it, so a timer or a listener can free it.
 */
public class DefaultMutex implements Mutex {
	private boolean held;

	public synchronized void acquire() {
		boolean interrupted = false;
		// A loop, since wait can return without a release, or after another waiter has taken the
		// mutex.
		while (held) {
			try {
				wait();
			} catch (InterruptedException e) {
				// The interrupt is remembered, not thrown, so acquire always ends holding the
				// mutex; the thread's flag is set again afterwards.
				interrupted = true;
			}
		}
		held = true;
		if (interrupted)
			Thread.currentThread().interrupt();
	}

	public synchronized void release() {
		held = false;
		notifyAll();
	}
}

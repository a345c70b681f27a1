package com.thoughtworks.twist.core.execution;

/**
 * A lock that one holder takes at a time, which any thread may give back.
 */
public interface Mutex {

	/**
	 * Waits until the lock is free, then takes it.
	 */
	void acquire();

	/**
	 * Frees the lock; freeing a lock that is already free does nothing.
	 */
	void release();
}

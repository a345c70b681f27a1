package com.thoughtworks.twist.core.utils;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners of a view or widget. Each listener is held once; iteration works on a snapshot, so a
 * listener may add or remove listeners while it is being notified.
 */
public class ListenerList<T> implements Iterable<T> {

	private final CopyOnWriteArrayList<T> listeners = new CopyOnWriteArrayList<T>();

	public void addListener(T listener) {
		// addIfAbsent compares with equals, so a listener added twice is still held, and notified,
		// once.
		listeners.addIfAbsent(listener);
	}

	public void removeListener(T listener) {
		listeners.remove(listener);
	}

	public Iterator<T> iterator() {
		return listeners.iterator();
	}

}

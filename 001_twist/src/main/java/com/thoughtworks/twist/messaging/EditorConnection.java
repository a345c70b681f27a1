package com.thoughtworks.twist.messaging;

import java.io.Serializable;

/**
 * A runner's way to the editor service beside its test events: what it sends (the request for a
 * manual step, the events of a recording) and what it waits for (the user's answer, the IDE's
 * recording commands).
 */
public interface EditorConnection {

	/**
	 * The message must be Serializable, as the editor service reads it from an object stream.
	 */
	void send(Serializable message);

	/**
	 * Waits for the next message of the editor service.
	 */
	Object receive();
}

/*
 * Stand-in for the Frankenstein library's RecordEventListener, which no registry serves: told each
 * time the recorder has recorded an event.
 */
package com.thoughtworks.frankenstein.application;

import javax.swing.event.ChangeEvent;

public interface RecordEventListener {
	void recorded(ChangeEvent event);
}

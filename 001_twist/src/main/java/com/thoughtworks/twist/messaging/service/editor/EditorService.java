package com.thoughtworks.twist.messaging.service.editor;

import com.thoughtworks.twist.core.execution.TestListener;

/**
 * The IDE's end of the channel to a runner: listeners registered here are told of every event
 * the runner sends.
 */
public interface EditorService {

	void addTestListener(TestListener listener);
}

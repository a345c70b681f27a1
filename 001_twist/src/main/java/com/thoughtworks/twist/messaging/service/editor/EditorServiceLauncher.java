package com.thoughtworks.twist.messaging.service.editor;

import com.thoughtworks.twist.core.execution.TwistLauncher;
import com.thoughtworks.twist.core.execution.hybrid.HybridExecutionStepResults;
import com.thoughtworks.twist.messaging.Acknowledgment;

/**
 * An editor service as the code that starts a run sees it.
 */
public interface EditorServiceLauncher extends EditorService {

	/**
	 * Listens on a free local port, has the launcher start the runner with it, and answers the
	 * runner's connection with the acknowledgment; returns without waiting for the runner.
	 */
	void start(TwistLauncher launcher, Acknowledgment acknowledgment);

	/**
	 * Sends the user's answer for a manual step to the runner that waits for it.
	 */
	void sendHybridExecutionResults(HybridExecutionStepResults results);
}

package com.thoughtworks.twist.core.execution;

/**
 * Told when an automated run reaches a manual (hybrid) step or context: the listener asks the user
 * for the result and sends it back before the run goes on.
 */
public interface HybridExecutionListener {

	/**
	 * The run waits at a manual step of a workflow.
	 */
	void readyForHybridStep();

	void hybridStepCompleted();

	void hybridStepAborted();

	/**
	 * The run waits for the user to set up a context by hand.
	 */
	void readyForHybridPreconditionStep();

	void hybridPreconditionStepCompleted();
}

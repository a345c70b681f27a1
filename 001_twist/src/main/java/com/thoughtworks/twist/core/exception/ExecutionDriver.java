package com.thoughtworks.twist.core.exception;

/**
 * Carries out the lines of a scenario for the executor, e.g. by asking the user for each step in
 * a manual run. The executor tells it when a scenario starts and ends, and asks after each line
 * whether to go on.
 */
public interface ExecutionDriver {

	/**
	 * Both calls get the same name, so a driver can match each end with its start.
	 */
	void startScenario(String name);

	void endScenario(String name);

	/**
	 * True when the whole run is to stop.
	 */
	boolean shouldAbortExecution();

	/**
	 * True when the rest of the current scenario is to be skipped.
	 */
	boolean shouldStopScenario();

}

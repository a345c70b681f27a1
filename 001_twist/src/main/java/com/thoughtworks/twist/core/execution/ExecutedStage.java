package com.thoughtworks.twist.core.execution;

/**
 * Which method of a context (precondition) ran: its set-up before the scenario or its tear-down
 * after it.
 */
public enum ExecutedStage {
	/**
	 * Printed by name, e.g. "SET_UP", by ConsoleOutputListener.
	 */
	SET_UP, TEAR_DOWN
}

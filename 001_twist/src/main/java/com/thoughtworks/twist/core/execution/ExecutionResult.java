package com.thoughtworks.twist.core.execution;

/**
 * How a context (precondition) method ended when a scenario ran.
 */
public enum ExecutionResult {
	/**
	 * ConsoleOutputListener prints a context's result only when it is not PASS.
	 */
	PASS, FAIL, ERROR
}

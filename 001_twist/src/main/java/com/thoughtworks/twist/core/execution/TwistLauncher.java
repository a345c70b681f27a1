package com.thoughtworks.twist.core.execution;

/**
 * Starts the process that runs the scenarios, telling it the port of the editor service to
 * connect to.
 */
public interface TwistLauncher {

	void launch(int port);
}

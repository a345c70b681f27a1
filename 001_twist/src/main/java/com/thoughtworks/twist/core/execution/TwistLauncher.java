package com.thoughtworks.twist.core.execution;

/**
 * Starts the process that runs scenarios once the editor service listens; the process connects
 * back to the given local port.
 */
public interface TwistLauncher {

	/**
	 * The port is the local port the editor service listens on.
	 */
	void launch(int port);
}

package com.thoughtworks.twist.core;

import com.thoughtworks.twist.messaging.service.remote.DefaultRemoteProcessService;

/**
 * The main class of the JVM that the IDE launches to run scenarios, with the port of the IDE's
 * editor service and the path of the project's twist.properties as arguments: it loads the
 * properties, connects, runs what the IDE asks for while sending the events back, and then shuts
 * down as the IDE asked.
 */
public class ScenarioExecutorMain {

	public static void main(String[] args) {
		// Both the port and the properties path are required; any other count exits with status 2
		// before anything loads or connects.
		if (args.length != 2) {
			System.err.println("Usage: ScenarioExecutorMain <port> <path of twist.properties>");
			System.exit(2);
		}
		TwistProperties.initialize(args[1]);
		// A port that is not a number throws NumberFormatException here, after the properties are
		// loaded.
		new DefaultRemoteProcessService(Integer.valueOf(args[0])).start();
	}
}

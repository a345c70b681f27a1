/*
 * Holds a shared SLF4J logger under a fixed name for execution UI messages.
 */
package com.thoughtworks.twist.eclipse.core;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Loggers {
	public static final Logger EXECUTION_UI = LoggerFactory
			.getLogger("com.thoughtworks.twist.ui.execution");
}

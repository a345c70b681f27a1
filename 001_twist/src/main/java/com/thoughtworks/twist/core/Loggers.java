package com.thoughtworks.twist.core;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Named loggers of the core, so the output of one concern can be filtered as one category.
 */
public final class Loggers {

	/**
	 * Project migration from older versions.
	 */
	public static final Logger MIGRATION = LoggerFactory.getLogger("com.thoughtworks.twist.migration");

	/**
	 * Holds constants only, so it is never instantiated.
	 */
	private Loggers() {
	}

}

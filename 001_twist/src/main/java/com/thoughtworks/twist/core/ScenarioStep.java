package com.thoughtworks.twist.core;

import com.thoughtworks.twist.core.line.ListItem;

/**
 * A step of a scenario together with the fixture method it binds to, as the fixture explorer
 * shows it.
 */
public interface ScenarioStep {

	ListItem listItem();

	/**
	 * The name of the bound method, not its full signature.
	 */
	String getMethodName();

	/**
	 * The source code of the method.
	 */
	String getCode();

	String toReadableString();
}

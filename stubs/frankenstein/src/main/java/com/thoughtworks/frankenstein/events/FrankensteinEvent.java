/*
 * Stand-in for the Frankenstein library's FrankensteinEvent, which no registry serves: one recorded
 * user action on a named Swing component, replayed by the driver method of the same name.
 */
package com.thoughtworks.frankenstein.events;

public class FrankensteinEvent {

	private final String action;
	private final String[] arguments;

	public FrankensteinEvent(String action, String... arguments) {
		this.action = action;
		this.arguments = arguments;
	}

	public String scriptLine(JavaScriptStrategy strategy) {
		return strategy.toJava(action, arguments);
	}
}

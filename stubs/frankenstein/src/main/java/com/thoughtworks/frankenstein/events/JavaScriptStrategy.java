/*
 * Stand-in for the Frankenstein library's JavaScriptStrategy, which no registry serves: writes a
 * recorded event as a line of Java that calls the driver.
 */
package com.thoughtworks.frankenstein.events;

public class JavaScriptStrategy {

	/** The call of the driver method with the given arguments as Java string literals. */
	public String toJava(String method, String... arguments) {
		StringBuilder line = new StringBuilder(method).append('(');
		for (int i = 0; i < arguments.length; i++) {
			if (i > 0)
				line.append(", ");
			line.append('"').append(arguments[i].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
		}
		return line.append(");").toString();
	}
}

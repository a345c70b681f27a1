package com.thoughtworks.twist.core.execution.report;

/**
 * The console of a run outside the IDE: the process's standard output.
 */
public class DefaultConsole implements Console {

	public void print(String text) {
		System.out.print(text);
		// Flushed on each print so the text shows at once rather than when the buffer fills.
		System.out.flush();
	}
}

package com.thoughtworks.twist.core;

/**
 * The line delimiter a scenario is written with. It is taken from the first delimiter in the
 * text, so a file keeps its own style when lines are inserted; text without any delimiter gets the
 * platform's.
 */
public class NewLine {
	private final String text;

	private NewLine(String text) {
		this.text = text;
	}

	/**
	 * "\r\n", "\n" or "\r", whichever comes first in the text.
	 */
	public static NewLine lineDelimiter(String text) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// A "\n" before any "\r" is taken as the delimiter.
			if (c == '\n') {
				return new NewLine("\n");
			}
			if (c == '\r') {
				// A "\r" counts as "\r\n" only when the next character is "\n".
				return new NewLine(text.startsWith("\r\n", i) ? "\r\n" : "\r");
			}
		}
		// Empty text or a single line gets the platform's delimiter, which differs between
		// machines.
		return getPlatformDefault();
	}

	public static NewLine getPlatformDefault() {
		return new NewLine(platformDelimiter());
	}

	public static String platformDelimiter() {
		return System.lineSeparator();
	}

	public String text() {
		return text;
	}

	/**
	 * The delimiter itself, so a NewLine can be appended to text as it is.
	 */
	@Override
	public String toString() {
		return text;
	}
}

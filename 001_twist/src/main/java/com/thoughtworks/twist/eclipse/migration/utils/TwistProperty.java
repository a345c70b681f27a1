package com.thoughtworks.twist.eclipse.migration.utils;

/**
 * One property of a .properties file with the comment lines that stand before it, written back as
 * those lines and then "name=value".
 */
public class TwistProperty {

	private static final String COMMENT_INDICATOR = "#";

	private final String propertyName;
	private final String propertyValue;
	private final String comment;
	private final String lineSeparator;

	/**
	 * A null comment means no lines before the property; comment lines given without "#" get it
	 * when written.
	 */
	public TwistProperty(String propertyName, String propertyValue, String comment, String lineSeparator) {
		this.propertyName = propertyName;
		this.propertyValue = propertyValue;
		this.comment = comment;
		this.lineSeparator = lineSeparator;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public String getPropertyValue() {
		return propertyValue;
	}

	/**
	 * Blank comment lines are kept as they are, so the blank lines of a file survive.
	 */
	public String toString() {
		StringBuilder result = new StringBuilder();
		if (comment != null) {
			// A limit of -1 keeps trailing empty strings, so a comment ending in a line break
			// still yields a blank last line.
			for (String line : comment.split("\r?\n", -1)) {
				// For example, "old value" is written as "#old value", "# note" stays as it is,
				// and a blank line stays blank.
				if (line.trim().length() > 0 && !line.trim().startsWith(COMMENT_INDICATOR)) {
					result.append(COMMENT_INDICATOR);
				}
				// Every comment line ends with the given separator, whatever line ending it had.
				result.append(line).append(lineSeparator);
			}
		}
		return result.append(propertyName).append("=").append(propertyValue).toString();
	}
}

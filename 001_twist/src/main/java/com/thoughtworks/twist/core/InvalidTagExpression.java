package com.thoughtworks.twist.core;

/**
 * A tag filter expression that cannot be read. Unchecked, because the views throw it on from code
 * that declares no exceptions.
 */
public class InvalidTagExpression extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private final String details;

	public InvalidTagExpression(String expression) {
		// The default details say how tags combine.
		this(expression, "Combine tags with & or \",\" (and), | (or), ! (not) and parentheses");
	}

	public InvalidTagExpression(String expression, String details) {
		// An empty expression would leave a bare colon, so the message then has none.
		super(expression.length() == 0 ? "Invalid tag expression" : "Invalid tag expression: " + expression);
		this.details = details;
	}

	public String getErrorDetails() {
		return details;
	}
}

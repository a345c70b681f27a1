package com.thoughtworks.twist.core.utils;

/**
 * Wraps the text in a token on both sides, e.g. "*" around "text" gives "*text*".
 */
public class SurroundTransform implements StringTransformation {

	private final String token;

	public SurroundTransform(String token) {
		this.token = token;
	}

	public String transform(String input) {
		// Empty input gives the token twice, e.g. "**".
		return token + input + token;
	}

}

package com.thoughtworks.twist.core.utils;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Removes every occurrence of the given tokens from the text. The tokens are taken literally
 * (markup such as "*" or "_"), joined into one alternation.
 */
public class RegexTransformation implements StringTransformation {

	private final Pattern pattern;

	public RegexTransformation(List<String> tokensToRemove) {
		StringBuilder regex = new StringBuilder();
		for (String token : tokensToRemove) {
			if (regex.length() > 0) {
				regex.append('|');
			}
			// Quoting makes "*" or "|" in a token match literally.
			regex.append(Pattern.quote(token));
		}
		// With no tokens, the empty pattern leaves every input unchanged.
		this.pattern = Pattern.compile(regex.toString());
	}

	public String transform(String input) {
		return pattern.matcher(input).replaceAll("");
	}

}

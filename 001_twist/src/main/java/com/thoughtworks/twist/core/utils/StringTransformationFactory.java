package com.thoughtworks.twist.core.utils;

/**
 * Builds the text transformations the editor actions combine.
 */
public final class StringTransformationFactory {

	private StringTransformationFactory() {
	}

	/**
	 * Text that starts with the prefix loses it, with the blanks that follow it; any other text
	 * gets the prefix and one blank in front: "h1." turns "Title" into "h1. Title" and back.
	 */
	public static StringTransformation createPrefixToggleTransform(final String prefix) {
		return new StringTransformation() {
			public String transform(String input) {
				// This is a plain prefix test with no word boundary, so "h1.x" gives "x".
				if (input.startsWith(prefix)) {
					int start = prefix.length();
					// Only spaces are skipped: "h1.  Title" gives "Title", but a tab after the
					// prefix is kept.
					while (start < input.length() && input.charAt(start) == ' ') {
						start++;
					}
					return input.substring(start);
				}
				return prefix + " " + input;
			}
		};
	}

	/**
	 * Runs first, then second on the result of first.
	 */
	public static StringTransformation chain(final StringTransformation first, final StringTransformation second) {
		return new StringTransformation() {
			public String transform(String input) {
				return second.transform(first.transform(input));
			}
		};
	}

}

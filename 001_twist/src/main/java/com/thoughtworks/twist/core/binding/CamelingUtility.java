package com.thoughtworks.twist.core.binding;

/**
 * Converts between the words of a step and the camel-cased names of fixture methods and classes.
 * Words are the runs of letters and digits; every other character separates words and is
 * dropped.
 */
public final class CamelingUtility {

	private CamelingUtility() {
	}

	/**
	 * "enter user name" gives "enterUserName", "Verify HTML title" gives "verifyHTMLTitle": the
	 * first word starts in lower case, each later word with a capital; the other letters keep
	 * their case.
	 */
	public static String camelCase(String words) {
		StringBuilder result = new StringBuilder();
		boolean wordStart = true;
		for (int i = 0; i < words.length(); i++) {
			char c = words.charAt(i);
			if (!Character.isLetterOrDigit(c)) {
				wordStart = true;
				continue;
			}
			// Only the very first letter or digit is lowered. Leading separators are skipped, so "
			// x y" gives "xY".
			if (result.length() == 0) {
				result.append(Character.toLowerCase(c));
			} else if (wordStart) {
				result.append(Character.toUpperCase(c));
			} else {
				result.append(c);
			}
			wordStart = false;
		}
		return result.toString();
	}

	/**
	 * "enterUserName" gives "enter user name": a word starts at each capital that follows a
	 * lower-case letter or digit, and at the last capital of a run of capitals that a lower-case
	 * letter follows ("verifyHTMLTitle" gives "verify html title"). The words are in lower case.
	 */
	public static String uncamel(String camelCased) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < camelCased.length(); i++) {
			char c = camelCased.charAt(i);
			// No space goes before the first character, even when it is a capital.
			if (i > 0 && Character.isUpperCase(c) && startsWord(camelCased, i)) {
				result.append(' ');
			}
			result.append(Character.toLowerCase(c));
		}
		return result.toString();
	}

	/**
	 * uncamel with the first letter in upper case: "loginPage" gives "Login page".
	 */
	public static String uncamelAndCapitalize(String camelCased) {
		String uncameled = uncamel(camelCased);
		// An empty name stays empty instead of failing on charAt.
		if (uncameled.length() == 0) {
			return uncameled;
		}
		return Character.toUpperCase(uncameled.charAt(0)) + uncameled.substring(1);
	}

	private static boolean startsWord(String text, int index) {
		char previous = text.charAt(index - 1);
		if (Character.isLowerCase(previous) || Character.isDigit(previous)) {
			return true;
		}
		// Within a run of capitals, only the last one, followed by a lower-case letter, starts a
		// word. In "verifyHTMLTitle" the space goes before the "T" of "Title".
		return Character.isUpperCase(previous) && index + 1 < text.length() && Character.isLowerCase(text.charAt(index + 1));
	}

}

package com.thoughtworks.twist.core.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import com.thoughtworks.twist.core.binding.CamelingUtility;

public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * True for null and for text made of blanks only.
	 */
	public static boolean isEmpty(String text) {
		// trim removes only characters up to U+0020, so text made of non-breaking spaces is not
		// empty.
		return text == null || text.trim().length() == 0;
	}

	/**
	 * The elements' string forms, separated by the separator.
	 */
	public static String join(Collection<?> elements, String separator) {
		StringBuilder result = new StringBuilder();
		boolean first = true;
		for (Object element : elements) {
			if (!first) {
				result.append(separator);
			}
			result.append(element);
			first = false;
		}
		return result.toString();
	}

	/**
	 * True when the double quotes pair up, i.e. there is an even number of them.
	 */
	public static boolean hasMatchedQuotes(String text) {
		int quotes = 0;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '"') {
				quotes++;
			}
		}
		// Every '"' counts, with no escaping, so 'say "hi' has one quote and is unmatched.
		return quotes % 2 == 0;
	}

	/**
	 * The text without one trailing occurrence of the suffix, e.g. "login.scn" and ".scn" give
	 * "login". Text that does not end with the suffix is returned as it is.
	 */
	public static String trimEnd(String text, String suffix) {
		if (text.endsWith(suffix)) {
			// Only one occurrence is removed: "a.scn.scn" and ".scn" give "a.scn".
			return text.substring(0, text.length() - suffix.length());
		}
		return text;
	}

	/**
	 * A file or element name as a title: "loginPage" and "login_page" give "Login page".
	 */
	public static String humanize(String name) {
		return CamelingUtility.uncamelAndCapitalize(CamelingUtility.camelCase(name));
	}

	/**
	 * "PARAMETER NAME" gives "Parameter name".
	 */
	public static String toSmallCaseWithFirstLetterCapital(String text) {
		// Empty text is returned as it is, because charAt(0) would throw.
		if (text.length() == 0) {
			return text;
		}
		// The rest of the text is lower-cased with the default locale's rules.
		return Character.toUpperCase(text.charAt(0)) + text.substring(1).toLowerCase();
	}

	/**
	 * The pieces of the text between the delimiters, without the delimiters and without blank
	 * pieces; each piece is trimmed.
	 */
	public static List<String> splitWithoutDelimiters(String text, Character[] delimiters) {
		List<Character> delimiterList = Arrays.asList(delimiters);
		List<String> pieces = new ArrayList<String>();
		StringBuilder piece = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Delimiters next to each other leave an empty piece, which addPiece drops: "a,,b"
			// gives [a, b].
			if (delimiterList.contains(c)) {
				addPiece(pieces, piece);
				piece.setLength(0);
			} else {
				piece.append(c);
			}
		}
		// This adds the text after the last delimiter. Text with no delimiter at all gives one
		// piece.
		addPiece(pieces, piece);
		return pieces;
	}

	private static void addPiece(List<String> pieces, StringBuilder piece) {
		String trimmed = piece.toString().trim();
		if (trimmed.length() > 0) {
			pieces.add(trimmed);
		}
	}

	/**
	 * A copy of the array, so the caller's array can change without affecting the copy; null
	 * stays null.
	 */
	public static String[] nullSafeCopy(String[] values) {
		return values == null ? null : values.clone();
	}

	/**
	 * The throwable's message, or its class name when it has no message (e.g. a
	 * NullPointerException), so that an error text never reads "null".
	 */
	public static String nullSafeMessage(Throwable throwable) {
		String message = throwable.getMessage();
		return message == null ? throwable.getClass().getName() : message;
	}

}

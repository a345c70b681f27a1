package com.thoughtworks.twist.core.parser;

import com.thoughtworks.twist.core.fragments.Bold;
import com.thoughtworks.twist.core.fragments.Fragment;
import com.thoughtworks.twist.core.fragments.Italic;
import com.thoughtworks.twist.core.fragments.Whitespace;
import com.thoughtworks.twist.core.fragments.Word;
import com.thoughtworks.twist.core.line.Sentence;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits plain text into words and whitespace, and optionally each "*" and "_" into a bold or
 * italic marker.
 */
class Fragments {

	static Sentence words(String text, boolean markers) {
		List<Fragment> fragments = new ArrayList<Fragment>();
		StringBuilder word = new StringBuilder();
		StringBuilder space = new StringBuilder();
		// Words, whitespace runs and markers keep the order of the text. "a  *b" gives "a", "  ",
		// a bold marker, "b". Empty text gives no fragments.
		for (char c : text.toCharArray()) {
			// A word ends at whitespace. A run of whitespace becomes one fragment.
			if (Character.isWhitespace(c)) {
				add(fragments, word);
				space.append(c);
				continue;
			}
			addSpace(fragments, space);
			// With markers off, "*" and "_" stay inside words, as in "user_name".
			if (markers && (c == '*' || c == '_')) {
				add(fragments, word);
				fragments.add(c == '*' ? Bold.start() : Italic.start());
			} else {
				word.append(c);
			}
		}
		// Flushes whatever the text ends with.
		add(fragments, word);
		addSpace(fragments, space);
		return new Sentence(fragments);
	}

	private static void add(List<Fragment> fragments, StringBuilder word) {
		if (word.length() > 0) {
			fragments.add(new Word(word.toString()));
			word.setLength(0);
		}
	}

	private static void addSpace(List<Fragment> fragments, StringBuilder space) {
		if (space.length() > 0) {
			fragments.add(new Whitespace(space.toString()));
			space.setLength(0);
		}
	}
}

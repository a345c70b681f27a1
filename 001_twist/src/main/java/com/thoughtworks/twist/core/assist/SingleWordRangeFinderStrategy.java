package com.thoughtworks.twist.core.assist;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks for each typed word on its own, so "log bob" highlights "log" and "bob" in
 * "log in as "bob"".
 */
public class SingleWordRangeFinderStrategy extends WordRangeFinderStrategy {

	@Override
	protected List<String> textsToFind(String typed) {
		List<String> words = new ArrayList<String>();
		// Quotes and angle brackets split words as well. A word typed twice is searched once.
		for (String word : typed.trim().split("[\\s\"<>]+")) {
			if (word.length() > 0 && !words.contains(word)) {
				words.add(word);
			}
		}
		return words;
	}
}

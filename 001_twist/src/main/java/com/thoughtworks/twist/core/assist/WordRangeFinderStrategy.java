package com.thoughtworks.twist.core.assist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Finds where what the user typed shows in a proposed step, ignoring case, so that the proposal
 * can highlight it. This strategy looks for the typed text as one phrase; subclasses say which
 * texts to look for.
 */
public class WordRangeFinderStrategy {

	/**
	 * Every place in the text where one of the searched texts occurs, in order of offset.
	 */
	public List<Range> matchingRanges(String typed, String text) {
		List<Range> ranges = new ArrayList<Range>();
		// A fixed locale, so case folding does not depend on the machine's default locale.
		String lowerText = text.toLowerCase(Locale.ENGLISH);
		for (String searched : textsToFind(typed)) {
			String lower = searched.toLowerCase(Locale.ENGLISH);
			if (lower.length() == 0) {
				continue;
			}
			// The search resumes past each match, so matches of one text never overlap: "aa" in
			// "aaaa" gives two ranges.
			for (int at = lowerText.indexOf(lower); at >= 0; at = lowerText.indexOf(lower, at + lower.length())) {
				ranges.add(new Range(at, lower.length()));
			}
		}
		Collections.sort(ranges, new Comparator<Range>() {
			public int compare(Range one, Range other) {
				// Offsets are non-negative string indexes, so this subtraction cannot overflow.
				return one.offset() - other.offset();
			}
		});
		return ranges;
	}

	/**
	 * The texts to look for: the typed text without its outer whitespace.
	 */
	protected List<String> textsToFind(String typed) {
		List<String> texts = new ArrayList<String>();
		texts.add(typed.trim());
		return texts;
	}
}

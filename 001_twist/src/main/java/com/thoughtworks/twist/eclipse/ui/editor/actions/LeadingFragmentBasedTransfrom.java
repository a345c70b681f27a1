/*
 * Toggles one markup fragment around a piece of text. The input is parsed into a Sentence, and it
 * is returned unchanged when bold or italic start markers occur an odd number of times. Otherwise
 * every markup token equal to the fragment's markup text is stripped. If the input did not already
 * begin with that fragment, the stripped text is then wrapped in it. The two inner TextOperation
 * classes are passed to Sentence.transformMarkup: one counts markers and the other deletes
 * matching ones.
 */
package com.thoughtworks.twist.eclipse.ui.editor.actions;

import com.thoughtworks.twist.core.TextOperation;
import com.thoughtworks.twist.core.fragments.Bold;
import com.thoughtworks.twist.core.fragments.Fragment;
import com.thoughtworks.twist.core.fragments.Italic;
import com.thoughtworks.twist.core.line.Sentence;
import com.thoughtworks.twist.core.parser.CommentParser;
import com.thoughtworks.twist.core.utils.StringTransformation;
import com.thoughtworks.twist.core.utils.SurroundTransform;

public class LeadingFragmentBasedTransfrom implements StringTransformation {

	private SurroundTransform surroundWithTokenTransform = null;
	private Fragment leadingFragment;

	public LeadingFragmentBasedTransfrom(Fragment tokenFragment) {
		leadingFragment = tokenFragment;
		surroundWithTokenTransform = new SurroundTransform(tokenFragment.markupText());
	}

	/**
	 * Two outcomes follow the parse. If the input starts with the fragment, the result is the text
	 * with all matching markup removed, which unwraps it. Otherwise any matching tokens are
	 * removed before the surround is applied, so the result carries the fragment markup only where
	 * SurroundTransform puts it.
	 */
	public String transform(String input) {
		Sentence sentence = new CommentParser().parse(input);
		if (new FormatAnalyzer().isPartiallyFormatted(sentence)) {
			return input;
		}
		// The check is made on the original input because the leading token no longer exists once
		// the removal has run.
		boolean shouldRemoveSurroundingFragments = startsWithFragment(input);
		RemoveExistingMatchingMarkup removeExistingMatchingMarkups = new RemoveExistingMatchingMarkup(leadingFragment);
		String withoutMarkups = sentence.transformMarkup(removeExistingMatchingMarkups);
		return shouldRemoveSurroundingFragments ? withoutMarkups : surroundWithTokenTransform.transform(withoutMarkups);
	}

	private boolean startsWithFragment(String text) {
		Sentence sentence = new CommentParser().parse(text);
		return sentence.startsWith(leadingFragment);
	}


	private class RemoveExistingMatchingMarkup implements TextOperation {

		private final Fragment markupToRemove;

		public RemoveExistingMatchingMarkup(Fragment fragment) {
			this.markupToRemove = fragment;
		}

		public String transform(String text) {
			return removeMarkup(text);
		}

		private String removeMarkup(String text) {
			// Only a whole token equal to the fragment's markup text is dropped. Any other token,
			// including different markup, is returned as is.
			if (markupToRemove.markupText().equals(text)) {
				return "";
			}
			return text;
		}
	}

	private class FormatAnalyzer implements TextOperation {
		int boldCount = 0;
		int italicCount = 0;

		
		/**
		 * The counters are reset first so a call counts only this sentence. An odd count, for
		 * example three bold start markers, means one marker has no partner and the text counts as
		 * partially formatted.
		 */
		public boolean isPartiallyFormatted(Sentence sentence) {
			italicCount = 0;
			boldCount = 0;
			sentence.transformMarkup(this);
			return oddNumberOf(boldCount) || oddNumberOf(italicCount);
		}

		private boolean oddNumberOf(int count) {
			if (count % 2 == 1) {
				return true;
			}
			return false;
		}

		public String transform(String text) {
			if (Bold.start().markupText().equals(text)) {
				boldCount++;
			} else if (Italic.start().markupText().equals(text)) {
				italicCount++;
			}
			// isPartiallyFormatted discards the string returned by transformMarkup and relies only
			// on the counters.
			return "unused";
		}
	}

}

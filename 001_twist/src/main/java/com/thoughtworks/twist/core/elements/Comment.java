package com.thoughtworks.twist.core.elements;

import com.thoughtworks.twist.core.NewLine;
import com.thoughtworks.twist.core.fragments.Attribute;
import com.thoughtworks.twist.core.fragments.Bold;
import com.thoughtworks.twist.core.fragments.Fragment;
import com.thoughtworks.twist.core.fragments.Heading;
import com.thoughtworks.twist.core.fragments.Italic;
import com.thoughtworks.twist.core.fragments.Whitespace;
import com.thoughtworks.twist.core.fragments.Word;
import com.thoughtworks.twist.core.line.Line;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Consecutive lines of free text: headings ("h1." lines) and comments, with *bold* and _italic_
 * words. The markers and the "h1." are hidden on screen.
 */
public class Comment extends Element {
	/**
	 * One CommentLine per text, in order, so that line i of the comment is startLine + i.
	 */
	private final java.util.List<CommentLine> lines = new ArrayList<CommentLine>();

	public Comment(int startLine, java.util.List<String> texts, NewLine newLine) {
		super(startLine, newLine);
		for (String text : texts) {
			lines.add(new CommentLine(text));
		}
	}

	@Override
	public java.util.List<CommentLine> lines() {
		return lines;
	}

	@Override
	protected void processElement(ElementProcessor processor, int actualLine, int visualOffsetOfLine) {
		processor.comment(actualLine, this);
	}

	@Override
	protected void processLine(ElementProcessor processor, Line line, int visualOffsetOfLine) {
		((CommentLine) line).process(processor, visualOffsetOfLine);
	}

	/**
	 * One line of a comment, read into fragments. A "*" or "_" opens bold or italic at the start of
	 * a word when the same marker closes it later on the line; anywhere else it is text.
	 */
	public static class CommentLine extends Line {
		private static final String HEADING = "h1.";
		private final java.util.List<Fragment> fragments = new ArrayList<Fragment>();
		/**
		 * Keyed by identity, not equals: the opening and closing markers of a run compare equal
		 * (see the equals test below), and only the closing object may be marked as an end.
		 */
		private final Map<Fragment, Boolean> ends = new IdentityHashMap<Fragment, Boolean>();

		public CommentLine(String text) {
			if (text.startsWith(HEADING)) {
				fragments.add(new Heading(text.substring(HEADING.length())));
			} else {
				read(text);
			}
		}

		private void read(String text) {
			Attribute open = null;
			StringBuilder word = new StringBuilder();
			for (int at = 0; at < text.length(); at++) {
				char c = text.charAt(at);
				Attribute marker = marker(c);
				boolean wordStart = at == 0 || Character.isWhitespace(text.charAt(at - 1));
				// Opens only when no run is open, at the start of a word, and with a closing
				// marker later on the line. For "*bold* text", the '*' at 0 opens because the '*'
				// at 5 has 'd' before it and a space after it; a lone '*' in "a * b" stays text.
				if (marker != null && open == null && wordStart && closes(text, at + 1, c)) {
					addWord(word);
					fragments.add(marker);
					open = marker;
				} else if (marker != null && open != null && open.equals(marker) && isEnd(text, at)) {
					addWord(word);
					fragments.add(marker);
					ends.put(marker, Boolean.TRUE);
					open = null;
				} else if (Character.isWhitespace(c)) {
					addWord(word);
					int end = at;
					while (end < text.length() && Character.isWhitespace(text.charAt(end))) {
						end++;
					}
					fragments.add(new Whitespace(text.substring(at, end)));
					// The whole run of whitespace is one fragment; end - 1 because the loop adds
					// one.
					at = end - 1;
				} else {
					word.append(c);
				}
			}
			// Flushes the word that ends the line, since only whitespace or a marker flushes one
			// inside the loop.
			addWord(word);
		}

		private void addWord(StringBuilder word) {
			if (word.length() > 0) {
				fragments.add(new Word(word.toString()));
				word.setLength(0);
			}
		}

		private static Attribute marker(char c) {
			if (c == '*') {
				return Bold.start();
			}
			return c == '_' ? Italic.start() : null;
		}

		/**
		 * A marker ends a formatted run when a word character is before it and none after it.
		 */
		private static boolean isEnd(String text, int at) {
			boolean textBefore = at > 0 && !Character.isWhitespace(text.charAt(at - 1));
			boolean textAfter = at + 1 < text.length() && Character.isLetterOrDigit(text.charAt(at + 1));
			return textBefore && !textAfter;
		}

		private static boolean closes(String text, int from, char c) {
			for (int at = text.indexOf(c, from); at >= 0; at = text.indexOf(c, at + 1)) {
				if (isEnd(text, at)) {
					return true;
				}
			}
			return false;
		}

		public java.util.List<Fragment> fragments() {
			return fragments;
		}

		public boolean isHeading() {
			// A heading line holds only its Heading fragment, so checking the first fragment is
			// enough.
			return !fragments.isEmpty() && fragments.get(0) instanceof Heading;
		}

		@Override
		public String text() {
			StringBuilder text = new StringBuilder();
			for (Fragment fragment : fragments) {
				text.append(fragment.visibleText());
			}
			return text.toString();
		}

		@Override
		public String markupText() {
			StringBuilder text = new StringBuilder();
			for (Fragment fragment : fragments) {
				text.append(fragment.markupText());
			}
			return text.toString();
		}

		/**
		 * Hidden markup at the offset is passed over, so a heading's text starts after its "h1.".
		 */
		@Override
		public int toMarkupOffset(int offset) {
			int shown = 0;
			int markup = 0;
			for (Fragment fragment : fragments) {
				// The markup that a fragment hides on screen. A heading that shows "Title" from
				// the markup "h1.Title" hides 3, so visible offset 0 maps to markup offset 3.
				int hidden = fragment.markupText().length() - fragment.visibleText().length();
				int length = fragment.visibleText().length();
				// Strictly less than, so an offset at a fragment's end belongs to the next
				// fragment and also skips that fragment's hidden markup.
				if (offset < shown + length) {
					return markup + hidden + offset - shown;
				}
				shown += length;
				markup += fragment.markupText().length();
			}
			// An offset past the visible text maps to the end of the markup.
			return markup;
		}

		void process(ElementProcessor processor, int offset) {
			for (Fragment fragment : fragments) {
				if (fragment instanceof Heading) {
					processor.headerLine(offset, (Heading) fragment);
				} else if (fragment instanceof Attribute && ends.containsKey(fragment)) {
					processor.endAttribute(offset, (Attribute) fragment);
				} else if (fragment instanceof Attribute) {
					processor.startAttribute(offset, (Attribute) fragment);
				} else if (fragment instanceof Whitespace) {
					processor.whitespace(offset, (Whitespace) fragment);
				} else {
					processor.word(offset, (Word) fragment);
				}
				// Advances by visible length only, so a hidden marker shares its offset with the
				// fragment that follows it.
				offset += fragment.visibleText().length();
			}
		}
	}
}

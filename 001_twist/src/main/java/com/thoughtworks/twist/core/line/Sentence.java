package com.thoughtworks.twist.core.line;

import com.thoughtworks.twist.core.TextOperation;
import com.thoughtworks.twist.core.datatable.ParameterLookup;
import com.thoughtworks.twist.core.elements.ElementProcessor;
import com.thoughtworks.twist.core.fragments.DynamicParameter;
import com.thoughtworks.twist.core.fragments.Fragment;
import com.thoughtworks.twist.core.fragments.Hash;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.fragments.StaticParameter;
import com.thoughtworks.twist.core.fragments.Whitespace;
import com.thoughtworks.twist.core.fragments.Word;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragments of one line of text, in order. Its text is what the editor shows: hidden markup
 * left out and each parameter's visible text between double quotes. Offsets taken or returned are
 * offsets in that text.
 */
public class Sentence {
	private static final String QUOTE = "\"";
	private final List<Fragment> fragments;

	/**
	 * Reads the text of a step or context: an optional leading "#" or "$" with the whitespace after
	 * it, words, whitespace, "static" parameters and &lt;dynamic&gt; parameters, whose values come
	 * from the lookup. A quote or "&lt;" that is never closed is part of a word.
	 */
	public Sentence(String text, ParameterLookup lookup) {
		this(read(text, lookup));
	}

	public Sentence(List<Fragment> fragments) {
		// The list is kept, not copied. swap writes into it, so whoever passed it sees the change.
		this.fragments = fragments;
	}

	private static List<Fragment> read(String text, ParameterLookup lookup) {
		List<Fragment> fragments = new ArrayList<Fragment>();
		int at = 0;
		// The marker and the whitespace after it become one Hash fragment. For example, "#  log
		// in" gives Hash "#  ", so filtering Hash drops both.
		if (text.startsWith("#") || text.startsWith("$")) {
			at = endOfWhitespace(text, 1);
			fragments.add(new Hash(text.substring(0, at)));
		}
		while (at < text.length()) {
			char c = text.charAt(at);
			int close = closing(text, at);
			// closing gives -1 or an index past "at", so a positive result means a parameter
			// closes there.
			if (close > 0 && c == '"') {
				// For example, "\"bob\" x" read at 0 finds close 4, takes the value bob and goes
				// on at 5.
				fragments.add(new StaticParameter(text.substring(at + 1, close)));
				at = close + 1;
			} else if (close > 0) {
				// Here c is "<". The text between the brackets is the parameter's name, and its
				// value comes from the lookup.
				fragments.add(new DynamicParameter(text.substring(at + 1, close), lookup));
				at = close + 1;
			} else if (Character.isWhitespace(c)) {
				int end = endOfWhitespace(text, at);
				fragments.add(new Whitespace(text.substring(at, end)));
				at = end;
			} else {
				int end = at + 1;
				// A word stops at whitespace or at a quote or "<" that closes later, so x"a" reads
				// as Word x then parameter a. An unclosed opener stays inside the word.
				while (end < text.length() && !Character.isWhitespace(text.charAt(end)) && closing(text, end) < 0) {
					end++;
				}
				fragments.add(new Word(text.substring(at, end)));
				at = end;
			}
		}
		return fragments;
	}

	private static int endOfWhitespace(String text, int from) {
		int end = from;
		while (end < text.length() && Character.isWhitespace(text.charAt(end))) {
			end++;
		}
		return end;
	}

	/**
	 * Where the parameter opened at the given index closes, or -1 when no parameter opens there.
	 */
	private static int closing(String text, int at) {
		char c = text.charAt(at);
		if (c == '"') {
			// The first later quote closes the value, so a static value can never hold a quote
			// itself.
			return text.indexOf('"', at + 1);
		}
		if (c == '<') {
			return text.indexOf('>', at + 1);
		}
		return -1;
	}

	public String text() {
		StringBuilder text = new StringBuilder();
		for (Fragment fragment : fragments) {
			text.append(shown(fragment));
		}
		return text.toString();
	}

	public String markupText() {
		StringBuilder text = new StringBuilder();
		for (Fragment fragment : fragments) {
			text.append(fragment.markupText());
		}
		return text.toString();
	}

	public int length() {
		return text().length();
	}

	public <T extends Fragment> List<T> collect(Class<T> type) {
		List<T> collected = new ArrayList<T>();
		for (Fragment fragment : fragments) {
			if (type.isInstance(fragment)) {
				collected.add(type.cast(fragment));
			}
		}
		return collected;
	}

	/**
	 * The visible texts of the fragments of the type; for parameters, their values.
	 */
	public List<String> collectText(Class<? extends Fragment> type) {
		List<String> texts = new ArrayList<String>();
		for (Fragment fragment : collect(type)) {
			texts.add(fragment.visibleText());
		}
		return texts;
	}

	/**
	 * A sentence of the other fragments; the fragments themselves are shared.
	 */
	public Sentence filter(Class<? extends Fragment> type) {
		List<Fragment> kept = new ArrayList<Fragment>();
		for (Fragment fragment : fragments) {
			if (!type.isInstance(fragment)) {
				kept.add(fragment);
			}
		}
		return new Sentence(kept);
	}

	/**
	 * The operation applied to the words of the sentence without its parameters, e.g. a step's
	 * method name or a context's class name.
	 */
	public String transform(TextOperation operation) {
		return operation.transform(filter(Parameter.class).text());
	}

	public boolean startsWith(Fragment fragment) {
		// Compares with the fragment's equals, not identity.
		return !fragments.isEmpty() && fragments.get(0).equals(fragment);
	}

	/**
	 * The shown fragment whose text covers the offset (from its first character up to, not
	 * including, its end), or null past the end of the text.
	 */
	public Fragment fragmentAtOffset(int offset) {
		int start = 0;
		for (Fragment fragment : fragments) {
			int end = start + shown(fragment).length();
			// An offset equal to a fragment's end belongs to the next fragment. Fragments with
			// empty shown text are never returned.
			if (start <= offset && offset < end) {
				return fragment;
			}
			start = end;
		}
		return null;
	}

	/**
	 * The position of this very fragment among the parameters of the sentence, or -1.
	 */
	public int indexOfParameter(Fragment fragment) {
		List<Parameter> parameters = collect(Parameter.class);
		for (int i = 0; i < parameters.size(); i++) {
			if (parameters.get(i) == fragment) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * True from the opening quote of a dynamic parameter up to and including the offset after its
	 * closing quote.
	 */
	public boolean isWithinOrAtBoundaryOfDynamicParameter(int offset) {
		int start = 0;
		for (Fragment fragment : fragments) {
			int end = start + shown(fragment).length();
			// "offset <= end" also accepts the offset just past the closing quote, where the caret
			// stands right after a dynamic parameter.
			if (fragment instanceof DynamicParameter && start <= offset && offset <= end) {
				return true;
			}
			start = end;
		}
		return false;
	}

	/**
	 * The offset of this very parameter's visible text, just after its opening quote.
	 */
	public int offsetTillByReference(Parameter parameter) {
		int offset = 0;
		for (Fragment fragment : fragments) {
			// Found by identity, so two parameters with equal values are told apart.
			if (fragment == parameter) {
				break;
			}
			offset += shown(fragment).length();
		}
		// Adds one for the opening quote. A parameter not in this sentence gives the whole text's
		// length plus one.
		return offset + QUOTE.length();
	}

	/**
	 * Runs the operation over the markup of each fragment and joins the results.
	 */
	public String transformMarkup(TextOperation operation) {
		StringBuilder text = new StringBuilder();
		for (Fragment fragment : fragments) {
			text.append(operation.transform(fragment.markupText()));
		}
		return text.toString();
	}

	/**
	 * Writes the value in place of every dynamic parameter of that name.
	 */
	public void swapBackWithStaticParameters(String parameterName, String value) {
		for (DynamicParameter parameter : collect(DynamicParameter.class)) {
			if (parameter.paramName().equals(parameterName)) {
				swap(parameter, new StaticParameter(value));
			}
		}
	}

	/**
	 * Puts the replacement in the place of this very fragment.
	 */
	public void swap(Fragment fragment, Fragment replacement) {
		for (int i = 0; i < fragments.size(); i++) {
			// By identity, with no break: every slot holding this instance is replaced.
			if (fragments.get(i) == fragment) {
				fragments.set(i, replacement);
			}
		}
	}

	/**
	 * The offset in the markup that shows at the given offset of the text. Hidden markup at that
	 * point is passed over; an offset inside a parameter whose markup differs from what is shown
	 * keeps its distance from the parameter's start, up to the end of its markup.
	 */
	public int toMarkupOffset(int offset) {
		int shownStart = 0;
		int markupStart = 0;
		for (Fragment fragment : fragments) {
			int shownLength = shown(fragment).length();
			// Fragments whose shown text is empty are never matched here, so hidden markup such as
			// the "#" is passed over. For example, in "# a", text offset 0 maps to markup 2.
			if (offset < shownStart + shownLength) {
				// Clamped to the fragment's markup length. Shown "\"bob\"" written as "<n>" keeps
				// offsets 0 to 3, and larger ones become 3.
				return markupStart + Math.min(offset - shownStart, fragment.markupText().length());
			}
			shownStart += shownLength;
			markupStart += fragment.markupText().length();
		}
		// An offset at or past the end of the text maps to the end of the markup.
		return markupStart;
	}

	/**
	 * Calls the processor for each shown fragment with the visual offset where it starts, the line
	 * starting at the given offset; a parameter's offset is that of its opening quote.
	 */
	public void traverse(int offset, ElementProcessor processor) {
		for (Fragment fragment : fragments) {
			if (fragment instanceof Parameter) {
				processor.parameter(offset, (Parameter) fragment);
			} else if (fragment instanceof Word) {
				processor.word(offset, (Word) fragment);
			} else if (fragment instanceof Whitespace) {
				processor.whitespace(offset, (Whitespace) fragment);
			}
			// Every fragment advances the offset by its shown length, including ones the processor
			// is not called for.
			offset += shown(fragment).length();
		}
	}

	private static String shown(Fragment fragment) {
		// Quotes are added around every parameter, static or dynamic, so text, the offset methods
		// and traverse all count the same characters.
		return fragment instanceof Parameter ? QUOTE + fragment.visibleText() + QUOTE : fragment.visibleText();
	}
}

package com.thoughtworks.twist.core.tag;

import com.thoughtworks.twist.core.InvalidTagExpression;
import com.thoughtworks.twist.core.fragments.Tag;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Evaluates a tag filter, such as "smoke & !slow | (login, admin)", against the tags of a
 * scenario: "!" binds tightest, then "&" and "," (and), then "|" (or); parentheses group. A tag
 * name is matched ignoring case. An expression that cannot be read throws InvalidTagExpression.
 */
public class TagExpressionEvaluator {
	private final String expression;
	private Set<String> tags;
	private int at;

	public TagExpressionEvaluator(String expression) {
		this.expression = expression;
	}

	/**
	 * Whether the tags, given as Tag or as text, satisfy the expression.
	 */
	public boolean evaluate(Collection<?> tagsToMatch) {
		// The set is rebuilt on each call, so one evaluator can be reused. Tags are trimmed and
		// lower-cased to match tag(), which ignores case.
		tags = new HashSet<String>();
		for (Object tag : tagsToMatch) {
			tags.add((tag instanceof Tag ? ((Tag) tag).tagText() : String.valueOf(tag)).trim().toLowerCase());
		}
		// After the top-level or, any text left over is an error: "a) b" reports the ')' at 2,
		// counted from one.
		at = 0;
		boolean result = or();
		skipWhitespace();
		if (at < expression.length()) {
			throw new InvalidTagExpression(expression, "Unexpected '" + expression.charAt(at) + "' at " + (at + 1));
		}
		return result;
	}

	private boolean or() {
		boolean result = and();
		while (next('|')) {
			// The operand is parsed before result is looked at. A short-circuit "result || and()"
			// would leave text unread, which would then be reported as unexpected.
			result = and() | result;
		}
		return result;
	}

	private boolean and() {
		boolean result = not();
		while (next('&') || next(',')) {
			result = not() & result;
		}
		return result;
	}

	private boolean not() {
		if (next('!')) {
			// The recursion lets "!" repeat: "!!a" means the same as "a".
			return !not();
		}
		if (next('(')) {
			boolean result = or();
			if (!next(')')) {
				throw new InvalidTagExpression(expression, "Missing ')'");
			}
			return result;
		}
		return tag();
	}

	private boolean tag() {
		skipWhitespace();
		int start = at;
		// A tag runs up to the next operator, so inner blanks stay: "smoke test" is one tag.
		while (at < expression.length() && "&,|!()".indexOf(expression.charAt(at)) < 0) {
			at++;
		}
		String tag = expression.substring(start, at).trim();
		if (tag.length() == 0) {
			throw new InvalidTagExpression(expression, "A tag is missing at " + (start + 1));
		}
		return tags.contains(tag.toLowerCase());
	}

	private boolean next(char operator) {
		skipWhitespace();
		if (at < expression.length() && expression.charAt(at) == operator) {
			at++;
			return true;
		}
		return false;
	}

	private void skipWhitespace() {
		while (at < expression.length() && Character.isWhitespace(expression.charAt(at))) {
			at++;
		}
	}
}

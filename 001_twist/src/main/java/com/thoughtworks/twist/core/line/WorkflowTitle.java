package com.thoughtworks.twist.core.line;

import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.execution.Language;

import java.util.ArrayList;
import java.util.List;

/**
 * The line that opens a workflow, such as "Login Workflow:". It names the fixtures the steps below
 * it bind to, separated by commas ("Login Workflow, Cart Workflow:"), and is shown as it is written.
 */
public class WorkflowTitle extends Line {
	private static final String SEPARATOR = ",";
	private static final String SUFFIX = ":";
	private final String text;

	/**
	 * The text is kept as written, untrimmed, so markupText gives back the line exactly.
	 */
	public WorkflowTitle(String text) {
		this.text = text;
	}

	public String text() {
		return text;
	}

	public String markupText() {
		return text;
	}

	/**
	 * The fixtures the title names, in order.
	 */
	public List<Fixture> fixtures() {
		List<Fixture> fixtures = new ArrayList<Fixture>();
		// The closing ":" is optional. "Login Workflow, Cart Workflow:" gives "Login Workflow" and
		// " Cart Workflow".
		String names = text.trim();
		if (names.endsWith(SUFFIX)) {
			names = names.substring(0, names.length() - SUFFIX.length());
		}
		for (String name : names.split(SEPARATOR)) {
			// Blank names, such as those from ",," or a trailing comma, are skipped. An empty
			// title gives no fixtures.
			if (name.trim().length() > 0) {
				fixtures.add(new Fixture(name));
			}
		}
		return fixtures;
	}

	/**
	 * Whether the title names a fixture that binds to the same class as this one.
	 */
	public boolean contains(Fixture fixture, Language language) {
		for (Fixture named : fixtures()) {
			// Fixtures are compared by the class name the language gives them, not by the name as
			// written.
			if (named.toClassNameIn(language).equals(fixture.toClassNameIn(language))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The markup of a title naming the fixtures.
	 */
	public static String markupFor(List<Fixture> fixtures) {
		// Names are joined by ", " with no leading separator, so [Login, Cart] gives "Login,
		// Cart:". An empty list gives ":".
		StringBuilder markup = new StringBuilder();
		for (Fixture fixture : fixtures) {
			markup.append(markup.length() == 0 ? "" : SEPARATOR + " ").append(fixture.fixtureName());
		}
		return markup.append(SUFFIX).toString();
	}
}

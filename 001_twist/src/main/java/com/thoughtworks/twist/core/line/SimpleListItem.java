package com.thoughtworks.twist.core.line;

import com.thoughtworks.twist.core.datatable.DefaultParameterLookup;
import com.thoughtworks.twist.core.datatable.ParameterLookup;
import com.thoughtworks.twist.core.execution.Language;

/**
 * A step that binds to a method of a fixture. The text may start with its "#" or not; it has no
 * data table row, so a dynamic parameter shows its name.
 */
public class SimpleListItem extends ListItem {

	/**
	 * No lookup is given, so each dynamic parameter shows its own name in place of a value.
	 */
	public SimpleListItem(String text) {
		super(text, new DefaultParameterLookup());
	}

	/**
	 * A step of a scenario, whose dynamic parameters take their values from the scenario's lookup.
	 */
	public SimpleListItem(String text, ParameterLookup lookup) {
		super(text, lookup);
	}

	/**
	 * Whether both steps bind to the same method in the language.
	 */
	public boolean sameAs(ListItem other, Language language) {
		// Both signatures come from the same language, so steps written differently can still
		// count as the same when the language maps them to one method.
		return toMethodSignature(language).equals(other.toMethodSignature(language));
	}
}

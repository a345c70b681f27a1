package com.thoughtworks.twist.core.line;

import com.thoughtworks.twist.core.datatable.DefaultParameterLookup;
import com.thoughtworks.twist.core.execution.Language;

/**
 * A step that binds to a method of a fixture. The text may start with its "#" or not; it has no
 * data table row, so a dynamic parameter shows its name.
 */
public class SimpleListItem extends ListItem {

	public SimpleListItem(String text) {
		super(text, new DefaultParameterLookup());
	}

	/**
	 * Whether both steps bind to the same method in the language.
	 */
	public boolean sameAs(ListItem other, Language language) {
		return toMethodSignature(language).equals(other.toMethodSignature(language));
	}
}

package com.thoughtworks.twist.core.line;

import com.thoughtworks.twist.core.datatable.ParameterLookup;

/**
 * A step inside a concept that refers back to a concept already being expanded, so expanding it
 * would never end. Validation reports it instead of resolving it.
 */
public class CircularListItem extends ListItem {

	public CircularListItem(String text, ParameterLookup lookup) {
		// Read like any other step, so it still shows and traverses as it is written.
		super(text, lookup);
	}
}

package com.thoughtworks.twist.core.line;

import com.thoughtworks.twist.core.datatable.DefaultParameterLookup;
import com.thoughtworks.twist.core.datatable.ParameterLookup;

/**
 * A step that is a concept: it stands for the steps of a concept file. In the concept file's
 * metadata it is written with "$" in place of "#".
 */
public class ExtractedListItem extends ListItem {

	public ExtractedListItem(String text) {
		this(text, new DefaultParameterLookup());
	}

	public ExtractedListItem(String text, ParameterLookup lookup) {
		super(text, lookup);
	}
}

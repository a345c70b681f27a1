package com.thoughtworks.twist.core.line;

import com.thoughtworks.twist.core.datatable.DefaultParameterLookup;
import com.thoughtworks.twist.core.datatable.ParameterLookup;
import com.thoughtworks.twist.core.elements.ElementProcessor;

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

	/**
	 * A concept is reported as one, not as a plain step.
	 */
	@Override
	public void traverse(int offset, ElementProcessor processor) {
		processor.extractedConcept(offset, this);
		sentence.traverse(offset, processor);
	}
}

package com.thoughtworks.twist.core.elements;

import com.thoughtworks.twist.core.Metadata;
import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.TagElement;
import com.thoughtworks.twist.core.fragments.Attribute;
import com.thoughtworks.twist.core.fragments.Heading;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.fragments.Whitespace;
import com.thoughtworks.twist.core.fragments.Word;
import com.thoughtworks.twist.core.line.ExtractedListItem;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.line.WorkflowTitle;

/**
 * An element processor that ignores every callback; subclasses override the ones they need.
 */
public class DefaultElementProcessor implements ElementProcessor {

	/**
	 * Every callback does nothing, so a subclass sees only the callbacks it overrides.
	 */
	public void startScenario(Scenario scenario) {
	}

	public void comment(int absoluteLineNumber, Comment comment) {
	}

	public void headerLine(int offset, Heading heading) {
	}

	public void word(int offset, Word word) {
	}

	public void whitespace(int offset, Whitespace whitespace) {
	}

	public void startAttribute(int offset, Attribute start) {
	}

	public void endAttribute(int offset, Attribute stop) {
	}

	public void tagElement(int offsetAtLine, TagElement tagElement) {
	}

	public void preconditions(int absoluteLineNumber, PreconditionElement preconditionElement) {
	}

	/**
	 * Overrides the interface's default with the same empty body, so subclasses can override it
	 * the same way as the rest.
	 */
	public void metadata(int absoluteLineNumber, java.util.List<Metadata> list) {
	}

	public void list(int absoluteLineNumber, List list) {
	}

	public void workflowTitle(int offset, WorkflowTitle title) {
	}

	public void listItem(int offset, ListItem item) {
	}

	public void extractedConcept(int offsetAtLine, ExtractedListItem extractedListItem) {
	}

	public void listItemExtracted(int offsetAtLine, ListItem listItem) {
	}

	public void nestedExtractConcept(int offsetAtLine, ExtractedListItem extractedListItem) {
	}

	public void parameter(int offset, Parameter parameter) {
	}

	/**
	 * The offset is where the table starts, whichever of its lines is being processed.
	 */
	public void table(int visualOffset, Table table) {
	}
}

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
 * Called back by a scenario for each of its elements and for the lines and fragments inside them,
 * in document order. Element callbacks (comment, list, preconditions, metadata) get the actual line
 * number; line and fragment callbacks get the visual offset where the thing starts on screen (for a
 * parameter, the offset of its opening quote).
 */
public interface ElementProcessor {

	void startScenario(Scenario scenario);

	void comment(int absoluteLineNumber, Comment comment);

	void headerLine(int offset, Heading heading);

	void word(int offset, Word word);

	void whitespace(int offset, Whitespace whitespace);

	/**
	 * An opening and a closing marker are both Attributes; the comment's end markers go to
	 * endAttribute, all others come here.
	 */
	void startAttribute(int offset, Attribute start);

	void endAttribute(int offset, Attribute stop);

	void tagElement(int offsetAtLine, TagElement tagElement);

	void preconditions(int absoluteLineNumber, PreconditionElement preconditionElement);

	/**
	 * The metadata block of the scenario; processors that don't show metadata leave it alone.
	 */
	default void metadata(int absoluteLineNumber, java.util.List<Metadata> list) {
	}

	/**
	 * Gets the line being processed; when called through Element.processLine, this need not be the
	 * workflow's first line.
	 */
	void list(int absoluteLineNumber, List list);

	void workflowTitle(int offset, WorkflowTitle title);

	void listItem(int offset, ListItem item);

	void extractedConcept(int offsetAtLine, ExtractedListItem extractedListItem);

	void listItemExtracted(int offsetAtLine, ListItem listItem);

	void nestedExtractConcept(int offsetAtLine, ExtractedListItem extractedListItem);

	void parameter(int offset, Parameter parameter);

	/**
	 * Unlike the other fragment callbacks, the offset is where the table's first line starts.
	 */
	void table(int visualOffset, Table table);
}

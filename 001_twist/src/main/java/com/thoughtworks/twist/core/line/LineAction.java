package com.thoughtworks.twist.core.line;

import com.thoughtworks.twist.core.execution.MethodReference;
import com.thoughtworks.twist.core.reference.Reference;

/**
 * What to do with the element a line refers to, for example navigate to it or name it in a menu.
 */
public interface LineAction {

	/**
	 * The line refers to a class, such as a workflow title or a context.
	 */
	void forClass(Reference element);

	/**
	 * The line is a step, bound to a method.
	 */
	void forMethod(MethodReference element);

	/**
	 * The line is a concept.
	 */
	void forConcept(ExtractedListItem extractedListItem);
}

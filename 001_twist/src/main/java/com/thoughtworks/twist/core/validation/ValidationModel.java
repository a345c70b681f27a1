package com.thoughtworks.twist.core.validation;

import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.ValidationListener;
import com.thoughtworks.twist.core.execution.Fixtures;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.line.SimpleListItem;

/**
 * Checks the parts of a scenario against the code they bind to and tells the listener of each
 * problem, at the row and character offset it is found at.
 */
public interface ValidationModel {

	/**
	 * Whether the fixture implements the step.
	 */
	boolean isValid(ListItem listItem, Fixture fixture, RuntimeLanguage runtime);

	/**
	 * A step under a workflow title whose fixtures are given.
	 */
	void validateListItem(RuntimeLanguage runtime, Fixtures fixtures, SimpleListItem listItem, ValidationListener listener,
			int rowIndex, int startCharOffset);

	/**
	 * A context of the scenario, used with the fixture.
	 */
	void validatePrecondition(Precondition precondition, RuntimeLanguage runtime, Fixture fixture, ValidationListener listener,
			int rowIndex, int startCharOffset);

	/**
	 * A fixture named by a workflow title.
	 */
	void validateWorkflowTitle(RuntimeLanguage runtime, Fixture fixture, ValidationListener listener, int rowIndex,
			int startCharOffset);
}

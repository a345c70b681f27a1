package com.thoughtworks.twist.core.execution;

import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.line.ListItem;

/**
 * The fixtures a workflow title names, in order; the steps under the title bind to methods of
 * their classes.
 */
public interface Fixtures {

	/**
	 * The first fixture whose class has the step's method, or Fixture.NULL_FIXTURE when none has.
	 */
	Fixture fixtureForListItem(ListItem listItem, RuntimeLanguage<?> runtime);

	/**
	 * In DefaultFixtures this is true exactly when fixtureForListItem finds a fixture other than
	 * NULL_FIXTURE.
	 */
	boolean isListItemImplemented(ListItem listItem, RuntimeLanguage<?> runtime);
}

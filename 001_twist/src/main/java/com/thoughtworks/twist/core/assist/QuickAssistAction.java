package com.thoughtworks.twist.core.assist;

import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.line.SimpleListItem;

import java.util.List;

/**
 * Collects the quick assists (Ctrl+1) for a place in a scenario; the scenario calls it back with
 * what is there.
 */
public interface QuickAssistAction {

	/**
	 * A step whose text cannot become a method name, for the reason given.
	 */
	void assistInvalidListItem(ListItem listItem, String reason);

	/**
	 * A step that no fixture of its workflow implements; the fixtures are the workflow's.
	 */
	void assistUnimplementedListItem(SimpleListItem listItem, List<String> fixtures);

	/**
	 * A step that the fixture implements.
	 */
	void assistExistingListItem(SimpleListItem listItem, String fixtureName);

	/**
	 * A workflow title naming the fixture.
	 */
	void assistFixture(String fixture);

	/**
	 * A precondition found at the place; the scenario calls this back like the other assists.
	 */
	void assistPrecondition(Precondition precondition);
}

package com.thoughtworks.twist.core.resolver;

import com.thoughtworks.twist.core.ScenarioSource;
import com.thoughtworks.twist.core.elements.List;
import com.thoughtworks.twist.core.line.ListItem;

/**
 * A step found in a scenario, with the workflow that holds it and where the scenario was read
 * from (T is the kind of source, such as a file).
 */
public class ListItemReference<T> {
	private final ScenarioSource<T> scenarioSource;
	private final List list;
	private final ListItem listItem;

	public ListItemReference(ScenarioSource<T> scenarioSource, List list, ListItem listItem) {
		this.scenarioSource = scenarioSource;
		this.list = list;
		this.listItem = listItem;
	}

	public ScenarioSource<T> getScenarioSource() {
		return scenarioSource;
	}

	public List getList() {
		return list;
	}

	public ListItem getListItem() {
		return listItem;
	}

	@Override
	public String toString() {
		// Shows the source, then the step as its markup is written, e.g. "file: log in as
		// \"bob\"".
		return scenarioSource + ": " + listItem.markupText();
	}
}

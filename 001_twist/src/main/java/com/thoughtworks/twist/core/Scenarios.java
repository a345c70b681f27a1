package com.thoughtworks.twist.core;

import com.thoughtworks.twist.core.elements.List;
import com.thoughtworks.twist.core.elements.Table;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.core.line.ExtractedListItem;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.line.WorkflowTitle;
import com.thoughtworks.twist.core.tag.TagExpressionEvaluator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The scenarios of a project taken together, for what is looked up across them: the fixtures they
 * name, the steps and contexts they use, and the scenarios a tag filter selects.
 */
public class Scenarios {
	private final RuntimeLanguage<?> runtime;
	private final java.util.List<Scenario> scenarios;

	public Scenarios(RuntimeLanguage<?> runtime, java.util.List<Scenario> scenarios) {
		this.runtime = runtime;
		this.scenarios = scenarios;
	}

	/**
	 * The file name without its extension: "login.scn" gives "login".
	 */
	public static String stripExtension(String fileName) {
		int dot = fileName.lastIndexOf('.');
		return dot <= 0 ? fileName : fileName.substring(0, dot);
	}

	/**
	 * The fixtures the workflow titles name, each once, in the order first named.
	 */
	public java.util.List<Fixture> allUniqueFixtures() {
		Set<Fixture> fixtures = new LinkedHashSet<Fixture>();
		for (Scenario scenario : scenarios) {
			fixtures.addAll(fixturesOf(scenario));
		}
		return new ArrayList<Fixture>(fixtures);
	}

	/**
	 * The fixtures the tables name, each once.
	 */
	public Collection<Fixture> allUniqueTableFixtures() {
		Set<Fixture> fixtures = new LinkedHashSet<Fixture>();
		for (Scenario scenario : scenarios) {
			for (Table table : scenario.collect(Table.class)) {
				fixtures.add(table.asFixture());
			}
		}
		return fixtures;
	}

	/**
	 * The fixtures for recording into the scenario: those its own workflows name first, then the
	 * others of the project.
	 */
	public java.util.List<Fixture> getOrderedFixturesListFor(Scenario scenario) {
		Set<Fixture> fixtures = new LinkedHashSet<Fixture>(fixturesOf(scenario));
		fixtures.addAll(allUniqueFixtures());
		return new ArrayList<Fixture>(fixtures);
	}

	private static java.util.List<Fixture> fixturesOf(Scenario scenario) {
		java.util.List<Fixture> fixtures = new ArrayList<Fixture>();
		for (WorkflowTitle title : scenario.collectLines(WorkflowTitle.class)) {
			fixtures.addAll(title.fixtures());
		}
		return fixtures;
	}

	/**
	 * The steps of the scenarios, each once, that are of the same kind as the step (a concept or
	 * not) and bind to the same method: the same words and number of parameters.
	 */
	public Collection<ListItem> allUniqueListItemsWhichExactlyMatch(ListItem listItem) {
		String signature = listItem.toMethodSignature(runtime.language());
		Set<ListItem> matches = new LinkedHashSet<ListItem>();
		for (Scenario scenario : scenarios) {
			for (List list : scenario.collect(List.class)) {
				for (ListItem item : list.listItems()) {
					if ((item instanceof ExtractedListItem) == (listItem instanceof ExtractedListItem)
							&& item.toMethodSignature(runtime.language()).equals(signature)) {
						matches.add(item);
					}
				}
			}
		}
		return matches;
	}

	/**
	 * The contexts of the scenarios, each once, whose text starts with the typed text, ignoring
	 * case.
	 */
	public Collection<Precondition> preconditionsMatching(String typed) {
		Set<Precondition> matches = new LinkedHashSet<Precondition>();
		for (Scenario scenario : scenarios) {
			for (Precondition precondition : scenario.preconditions()) {
				if (precondition.visibleText().trim().toLowerCase().startsWith(typed.trim().toLowerCase())) {
					matches.add(precondition);
				}
			}
		}
		return matches;
	}

	/**
	 * The scenarios whose tags satisfy the tag expression; throws InvalidTagExpression when it
	 * cannot be read.
	 */
	public java.util.List<Scenario> scenariosWithTagExpression(String expression) {
		TagExpressionEvaluator evaluator = new TagExpressionEvaluator(expression);
		java.util.List<Scenario> selected = new ArrayList<Scenario>();
		for (Scenario scenario : scenarios) {
			if (evaluator.evaluate(scenario.tags())) {
				selected.add(scenario);
			}
		}
		return selected;
	}
}

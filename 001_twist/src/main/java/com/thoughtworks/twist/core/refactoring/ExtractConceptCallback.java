package com.thoughtworks.twist.core.refactoring;

import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.elements.Element;
import com.thoughtworks.twist.core.execution.DefaultFixtures;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.line.ExtractedListItem;
import com.thoughtworks.twist.core.line.Line;
import com.thoughtworks.twist.core.line.ListItem;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.ltk.core.refactoring.RefactoringStatus;

/**
 * Checks the steps selected for extracting a concept or pushing to implementation, and reports
 * what it finds to the subclass: the steps and their fixture when they can be taken, else why not.
 */
public abstract class ExtractConceptCallback {

	/**
	 * Checks the steps on the lines from the start offset to the end offset of the file; an end at
	 * the start of a line leaves that line out.
	 */
	public void run(Scenario scenario, RuntimeLanguage runtime, int start, int end) {
		// Offsets are turned into lines of the file.
		int first = scenario.actualLineAtActualOffset(start);
		int last = scenario.actualLineAtActualOffset(end);
		if (end > start && scenario.actualOffsetAtActualLine(last) == end) {
			last--;
		}
		List<ListItem> steps = new ArrayList<ListItem>();
		for (int line = first; line <= last; line++) {
			Line selected = scenario.lines().get(line);
			if (!(selected instanceof ListItem)) {
				invalidExtraction("Only workflow steps can be selected");
				return;
			}
			// A concept step is refused here unless the subclass lets concepts through.
			if (selected instanceof ExtractedListItem && !shouldContinueOnHavingConcept()) {
				invalidExtraction("Concepts can not be pushed to implementation");
				return;
			}
			steps.add((ListItem) selected);
		}
		Element workflow = scenario.enclosingElement(start);
		// The workflow enclosing the start must also hold the last line, so the whole selection
		// lies in one workflow.
		if (steps.isEmpty() || !(workflow instanceof com.thoughtworks.twist.core.elements.List) || !workflow.containsLine(last)) {
			invalidExtraction("Select workflow steps of one workflow");
			return;
		}
		Set<Fixture> fixtures = fixturesOf(steps, (com.thoughtworks.twist.core.elements.List) workflow, runtime);
		// Returning false from acrossFixtures stops the check.
		if (fixtures.size() > 1 && !acrossFixtures("The selected steps are implemented in different fixtures")) {
			return;
		}
		// steps is not empty here, so there is a first fixture: the one used by the first step.
		pushToImplementation(fixtures.iterator().next(), steps);
	}

	private Set<Fixture> fixturesOf(List<ListItem> steps, com.thoughtworks.twist.core.elements.List workflow, RuntimeLanguage<?> runtime) {
		List<Fixture> named = new ArrayList<Fixture>();
		// The title "Login, Cart:" gives the fixtures Login and Cart. A workflow without a title
		// names none.
		String title = workflow.title() == null ? "" : workflow.title().markupText().trim().replaceAll(":$", "");
		for (String name : title.split(",")) {
			if (name.trim().length() > 0) {
				named.add(new Fixture(name.trim()));
			}
		}
		DefaultFixtures fixtures = new DefaultFixtures(named);
		Set<Fixture> used = new LinkedHashSet<Fixture>();
		for (ListItem step : steps) {
			// A LinkedHashSet keeps fixtures in the order of the steps and counts each one once.
			used.add(fixtures.fixtureForListItem(step, runtime));
		}
		return used;
	}

	/**
	 * The outcome of the check; OK unless a subclass records otherwise.
	 */
	public RefactoringStatus refactoringStatus() {
		return new RefactoringStatus();
	}

	/**
	 * Whether a concept among the steps lets the check go on.
	 */
	public boolean shouldContinueOnHavingConcept() {
		return false;
	}

	/**
	 * The steps are implemented in several fixtures; true goes on with them.
	 */
	public abstract boolean acrossFixtures(String errorMessage);

	/**
	 * The selection can not be taken; the check stops.
	 */
	public abstract boolean invalidExtraction(String errorMessage);

	public abstract void pushToImplementation(Fixture fixture, List<ListItem> selectedListItems);
}

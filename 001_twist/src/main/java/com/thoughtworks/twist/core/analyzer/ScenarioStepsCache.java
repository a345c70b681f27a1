package com.thoughtworks.twist.core.analyzer;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.elements.List;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.line.Line;
import com.thoughtworks.twist.core.line.ListItem;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The workflows of scenarios with their steps as the language binds them: two steps are the same
 * when they have the same method signature, whatever their parameter values. A scenario's
 * workflows are worked out once and kept.
 */
public class ScenarioStepsCache {
	private final Language language;
	/**
	 * Identity maps: a scenario or workflow is found only as the very object, not by equals.
	 */
	private final Map<Scenario, java.util.List<List>> workflows = new IdentityHashMap<Scenario, java.util.List<List>>();
	private final Map<List, java.util.List<String>> signatures = new IdentityHashMap<List, java.util.List<String>>();

	public ScenarioStepsCache(Language language) {
		this.language = language;
	}

	/**
	 * The workflows of the scenario that have steps.
	 */
	public synchronized java.util.List<List> workflowsIn(Scenario scenario) {
		java.util.List<List> found = workflows.get(scenario);
		if (found == null) {
			found = new ArrayList<List>();
			for (List workflow : scenario.collect(List.class)) {
				if (!workflow.listItems().isEmpty()) {
					found.add(workflow);
					// Signatures are stored only here. signaturesIn therefore knows only workflows
					// handed out by workflowsIn and gives null for any other.
					signatures.put(workflow, signaturesOf(workflow.listItems()));
				}
			}
			workflows.put(scenario, found);
		}
		return found;
	}

	/**
	 * The signatures of the workflow's steps, in order; the workflow comes from workflowsIn.
	 */
	public synchronized java.util.List<String> signaturesIn(List workflow) {
		return signatures.get(workflow);
	}

	public java.util.List<String> signaturesOf(java.util.List<? extends ListItem> steps) {
		java.util.List<String> found = new ArrayList<String>();
		for (ListItem step : steps) {
			found.add(step.toMethodSignature(language));
		}
		return found;
	}

	/**
	 * The actual line of the step at the index among the workflow's steps.
	 */
	public static int lineOfStep(List workflow, int index) {
		ListItem step = workflow.listItems().get(index);
		java.util.List<Line> lines = workflow.lines();
		int line = 0;
		// Searches by identity, so the step must be one of the workflow's lines; otherwise get
		// throws IndexOutOfBoundsException.
		while (lines.get(line) != step) {
			line++;
		}
		return workflow.actualStartLineNumber() + line;
	}
}

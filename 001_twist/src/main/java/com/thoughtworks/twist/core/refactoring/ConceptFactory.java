package com.thoughtworks.twist.core.refactoring;

import com.thoughtworks.twist.core.datatable.DefaultParameterLookup;
import com.thoughtworks.twist.core.fragments.Fragment;
import com.thoughtworks.twist.core.fragments.Hash;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.line.Sentence;
import com.thoughtworks.twist.core.line.ListItem;

import java.util.List;

/**
 * A concept being extracted from steps of a workflow: its name (a step whose parameters are values
 * of the steps' parameters) and the step that takes the place of other runs of the same steps.
 */
public class ConceptFactory {
	private String conceptName;
	private final List<ListItem> steps;
	private final com.thoughtworks.twist.core.elements.List workflow;

	public ConceptFactory(String conceptName, List<ListItem> steps, com.thoughtworks.twist.core.elements.List workflow) {
		this.conceptName = conceptName;
		this.steps = steps;
		this.workflow = workflow;
	}

	public String conceptName() {
		return conceptName;
	}

	public void setConceptName(String conceptName) {
		this.conceptName = conceptName;
	}

	public List<ListItem> steps() {
		return steps;
	}

	public com.thoughtworks.twist.core.elements.List workflow() {
		return workflow;
	}

	/**
	 * The concept step for steps that match the extracted ones: each parameter of the name takes
	 * the parameter of the matched steps found where the extracted steps had its value.
	 */
	public String conceptFor(List<ListItem> matchedSteps) {
		StringBuilder concept = new StringBuilder();
		// The name is read with no data table, so a dynamic parameter keeps its name as its value.
		for (Fragment fragment : new Sentence(conceptName, new DefaultParameterLookup()).collect(Fragment.class)) {
			if (fragment instanceof Parameter) {
				Parameter matched = matchFor(((Parameter) fragment).value(), matchedSteps);
				// A parameter with no match in the extracted steps is kept as written in the name.
				concept.append(matched == null ? fragment.markupText() : matched.markupText());
			} else if (!(fragment instanceof Hash)) {
				concept.append(fragment.markupText());
			}
		}
		return concept.toString();
	}

	private Parameter matchFor(String value, List<ListItem> matchedSteps) {
		// Steps and parameters are paired by position, and the first extracted parameter with the
		// value wins. With the name `log in as "bob"`, extracted `# enter "bob"` and matched `#
		// enter "amy"`, the result is `log in as "amy"`.
		for (int step = 0; step < steps.size() && step < matchedSteps.size(); step++) {
			List<Parameter> parameters = steps.get(step).parameters();
			List<Parameter> matched = matchedSteps.get(step).parameters();
			for (int i = 0; i < parameters.size() && i < matched.size(); i++) {
				if (parameters.get(i).value().equals(value)) {
					return matched.get(i);
				}
			}
		}
		return null;
	}
}

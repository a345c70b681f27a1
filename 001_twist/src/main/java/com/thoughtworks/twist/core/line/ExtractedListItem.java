package com.thoughtworks.twist.core.line;

import com.thoughtworks.twist.core.datatable.DefaultParameterLookup;
import com.thoughtworks.twist.core.datatable.ParameterLookup;
import com.thoughtworks.twist.core.ExtractedConceptsProvider;
import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.NewLine;
import com.thoughtworks.twist.core.elements.ElementProcessor;
import com.thoughtworks.twist.core.elements.MetadataElement;
import com.thoughtworks.twist.core.fragments.DynamicParameter;
import com.thoughtworks.twist.core.fragments.Fragment;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.fragments.StaticParameter;
import com.thoughtworks.twist.core.parser.ConceptParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A step that is a concept: it stands for the steps of a concept file. In the concept file's
 * metadata it is written with "$" in place of "#".
 */
public class ExtractedListItem extends ListItem {

	public ExtractedListItem(String text) {
		this(text, new DefaultParameterLookup());
	}

	public ExtractedListItem(String text, ParameterLookup lookup) {
		super(text, lookup);
	}

	/**
	 * A concept is reported as one, not as a plain step.
	 */
	@Override
	public void traverse(int offset, ElementProcessor processor) {
		processor.extractedConcept(offset, this);
		sentence.traverse(offset, processor);
	}

	// ---- the steps the concept stands for: read from its file, or taken from a scenario when it
	// is extracted

	private ConceptParser concept;
	private java.util.List<ListItem> steps;
	private String title;
	private String lineDelimiter = NewLine.platformDelimiter();
	/**
	 * Starts as this item. renameConcept passes on this first item, so parameter names still come
	 * from the concept as first resolved, however many renames follow.
	 */
	private ExtractedListItem renamedFrom = this;

	/**
	 * Reads the concept's file through the provider; the steps then show the values this step
	 * passes. A concept the project does not have has no steps.
	 */
	public void resolveSteps(ExtractedConceptsProvider provider, String lineDelimiter) {
		this.lineDelimiter = lineDelimiter;
		// This step's own lookup is passed, so the concept's steps show the values this call
		// passes.
		concept = provider.conceptFor(markupText(), lookup);
		// Cleared first, so a concept that is no longer found keeps no steps or title from an
		// earlier resolve.
		steps = null;
		title = null;
		if (concept != null) {
			// Only the first workflow of the concept file supplies the steps and title.
			com.thoughtworks.twist.core.elements.List workflow = concept.concept().collect(com.thoughtworks.twist.core.elements.List.class).get(0);
			steps = workflow.listItems();
			title = workflow.title() == null ? null : workflow.title().markupText();
		}
	}

	/**
	 * Makes this the concept of steps extracted from a workflow with that title (null for none).
	 */
	public void extractFrom(java.util.List<ListItem> extractedSteps, String workflowTitle, String lineDelimiter) {
		// Copied, so later changes to the caller's list leave the concept's steps as they were.
		this.steps = new ArrayList<ListItem>(extractedSteps);
		this.title = workflowTitle;
		this.lineDelimiter = lineDelimiter;
	}

	public java.util.List<ListItem> extractedSteps() {
		// Always a fresh list, empty before any resolve or extract, so callers may change it
		// without touching the concept.
		return steps == null ? new ArrayList<ListItem>() : new ArrayList<ListItem>(steps);
	}

	/**
	 * The length of the concept's step on screen.
	 */
	public int extractedSteplength() {
		return text().length();
	}

	/**
	 * Gives the concept's parameters the values this step passes.
	 */
	public ParameterLookup parameterLookup() {
		ExtractedListItem declared = concept == null ? null : concept.conceptInMetadata();
		return declared == null ? new DefaultParameterLookup() : new ConceptParser.CallLookup(declared, this);
	}

	/**
	 * The fixtures the concept's workflow title names, separated by commas.
	 */
	public java.util.List<Fixture> fixtures() {
		java.util.List<Fixture> fixtures = new ArrayList<Fixture>();
		// A title "Login, Browser:" loses its trailing colon and gives the fixtures Login and
		// Browser. Blank names between commas are skipped.
		String names = title == null ? "" : title.trim().replaceAll(":$", "");
		for (String name : names.split(",")) {
			if (name.trim().length() > 0) {
				fixtures.add(new Fixture(name.trim()));
			}
		}
		return fixtures;
	}

	/**
	 * The text of the concept's file: the Concept entry with the concept's step, whose parameters
	 * become &lt;parameters&gt;, the workflow title, and the steps, enabled, using the concept's
	 * parameters where they had their values.
	 */
	public String fileText() {
		Map<String, String> names = new LinkedHashMap<String, String>();
		StringBuilder declaration = new StringBuilder("$ ");
		java.util.List<Parameter> parameters = parameters();
		for (Fragment fragment : sentence().collect(Fragment.class)) {
			if (fragment instanceof Parameter) {
				Parameter parameter = (Parameter) fragment;
				String name = nameFor(parameter, parameters.indexOf(parameter));
				// Keyed by value. Every step that repeats the value writes the same name, and a
				// later parameter with an equal value replaces the name recorded for it.
				names.put(parameter.value(), name);
				declaration.append("<").append(name).append(">");
			} else {
				declaration.append(fragment.markupText());
			}
		}
		StringBuilder text = new StringBuilder(MetadataElement.markupFor(MetadataElement.CONCEPT, declaration.toString()));
		if (title != null) {
			text.append(lineDelimiter).append(title);
		}
		for (ListItem step : extractedSteps()) {
			text.append(lineDelimiter);
			for (Fragment fragment : step.sentence.collect(Fragment.class)) {
				// Only static parameters whose value the concept's step passes become <name>.
				// Every other fragment is written with its own markup.
				boolean named = fragment instanceof StaticParameter && names.containsKey(((Parameter) fragment).value());
				text.append(named ? "<" + names.get(((Parameter) fragment).value()) + ">" : fragment.markupText());
			}
		}
		return text.toString();
	}

	/**
	 * The name a parameter of the concept's step takes in its file: the one the concept already
	 * gives the parameter that had its value, else the dynamic parameter's name, else its value.
	 */
	private String nameFor(Parameter parameter, int position) {
		ExtractedListItem declared = renamedFrom.concept == null ? null : renamedFrom.concept.conceptInMetadata();
		if (declared != null) {
			java.util.List<Parameter> old = renamedFrom.parameters();
			java.util.List<Parameter> names = declared.parameters();
			// Old and declared parameters are paired by position. The first old value that
			// matches, where the declared parameter is dynamic, gives the name.
			for (int i = 0; i < old.size() && i < names.size(); i++) {
				if (old.get(i).value().equals(parameter.value()) && names.get(i) instanceof DynamicParameter) {
					return ((DynamicParameter) names.get(i)).paramName();
				}
			}
		}
		return parameter instanceof DynamicParameter ? ((DynamicParameter) parameter).paramName() : parameter.value();
	}

	/**
	 * The concept's steps as they are written in place of this step when it is inlined: the
	 * concept's parameters replaced by what this step passes, one step a line.
	 */
	public String expandedText() {
		ExtractedListItem declared = concept == null ? null : concept.conceptInMetadata();
		ConceptParser.CallLookup call = declared == null ? null : new ConceptParser.CallLookup(declared, this);
		StringBuilder text = new StringBuilder();
		for (ListItem step : extractedSteps()) {
			// The delimiter goes only between steps, so the text has no leading or trailing line
			// break.
			text.append(text.length() == 0 ? "" : lineDelimiter);
			for (Fragment fragment : step.sentence.collect(Fragment.class)) {
				// A dynamic parameter the call passes nothing for, or any parameter when the
				// concept declares no step, keeps the concept's markup.
				Parameter passed = call != null && fragment instanceof DynamicParameter ? call.passedFor(((DynamicParameter) fragment).paramName()) : null;
				text.append(passed == null ? fragment.markupText() : passed.markupText());
			}
		}
		return text.toString();
	}

	/**
	 * The same concept under a new step, whose parameters keep the names of the old ones that
	 * had their values.
	 */
	public ExtractedListItem renameConcept(String newSentence) {
		String text = newSentence.trim();
		// Prefixed with "$ " unless already given, since the concept's step is written that way in
		// metadata.
		ExtractedListItem renamed = new ExtractedListItem(text.startsWith("$") ? text : "$ " + text, lookup);
		renamed.concept = concept;
		// The steps list is shared with this item, not copied.
		renamed.steps = steps;
		renamed.title = title;
		renamed.lineDelimiter = lineDelimiter;
		// Carries the original item on, so nameFor reads the concept that was resolved first.
		renamed.renamedFrom = renamedFrom;
		return renamed;
	}
}

/*
 * Collects method references for steps being pushed into an implementation class, then builds a
 * new workflow step whose parameters are swapped for the dynamic parameters found in those steps.
 * pushToImplementation must run before createWorkflowStep, because it fills the parameter map that
 * createWorkflowStep reads. Each extracted list item yields one MethodReference against the
 * fixture's class name. Extraction errors reported through the callback overrides are thrown as
 * RuntimeExceptions instead of being returned.
 */
package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.execution.MethodReference;
import com.thoughtworks.twist.core.fragments.DynamicParameter;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.line.SimpleListItem;
import com.thoughtworks.twist.core.refactoring.ExtractConceptCallback;
import com.thoughtworks.twist.core.reference.SimpleNameClassReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultPushToImplementationAction extends ExtractConceptCallback {
	
	private static final String EXTRACT_CONCEPT_REFACTORING_ERROR = "Couldn't perform extract concept refactoring due to error "; 

	/**
	 * Accumulates across calls to pushToImplementation and is never cleared.
	 */
	List<MethodReference> references = new ArrayList<MethodReference>();

	private final Language language;

	/**
	 * Empty until pushToImplementation derives it from the fixture.
	 */
	String className = "";

	/**
	 * Keyed by a parameter's value text, so parameters from different steps that share a value
	 * collapse into one entry.
	 */
	private Map<String, Parameter> parameterMap = new HashMap<String, Parameter>();

	public DefaultPushToImplementationAction(Language language) {
		this.language = language;
	}

	public void pushToImplementation(Fixture listItemFixture, List<ListItem> referencesToBeExtracted) {
		this.className = listItemFixture.toClassNameIn(language);

		for (ListItem listItem : referencesToBeExtracted) {
			// Every reference in one call points at the same class name, but each gets its own
			// reference object.
			SimpleNameClassReference classReference = new SimpleNameClassReference(this.className);
			
			Parameter[] parameters = listItem.parameters().toArray(new Parameter[0]);
			MethodReference methodReference = new MethodReference(
																  listItem.toMethodNameIn(language),
																  classReference, 
																  parameters);
			references.add(methodReference);
			addToParameterMap(parameters);
		}
	}

	private void addToParameterMap(Parameter[] parameters) {
		for (Parameter parameter : parameters) {
			// The first parameter seen wins. If steps one and two both carry the value "10", the
			// parameter from step one is kept, and its kind decides whether createWorkflowStep
			// swaps it.
			if (!parameterMap.containsKey(parameter.value()))
				parameterMap.put(parameter.value(), parameter);
		}
	}

	public SimpleListItem createWorkflowStep(String workflowStepName) {
		SimpleListItem extractedListItem = new SimpleListItem(workflowStepName);
		for (Parameter parameterInNewStep : extractedListItem.parameters()) {
			// A value not seen in the extracted steps gives null here, and replace then does
			// nothing because null fails the instanceof test.
			replace(extractedListItem, parameterMap.get(parameterInNewStep.value()));
		}
		return extractedListItem;
	}

	private void replace(ListItem extractedListItem, Parameter parameter) {
		// Only dynamic parameters are swapped; a static parameter stays as literal text in the new
		// step.
		if (parameter instanceof DynamicParameter){
			extractedListItem.swapWithDynamicParameter(parameter.value(), ((DynamicParameter)parameter).paramName());
		}
	}

	@Override
	public boolean invalidExtraction(String errorMessage) {
		// Always throws, so the boolean result is never produced.
		throw new RuntimeException(EXTRACT_CONCEPT_REFACTORING_ERROR + errorMessage);
	}

	@Override
	public boolean acrossFixtures(String errorMessage) {
		// Crossing fixtures is treated as the same hard failure as an invalid extraction.
		throw new RuntimeException(EXTRACT_CONCEPT_REFACTORING_ERROR + errorMessage);
	}
	
	/**
	 * Replaces the whole map, dropping entries gathered so far; the given map is stored directly,
	 * not copied.
	 */
	void setParameterMap(Map<String, Parameter> map) {
		parameterMap = map;
	}
}

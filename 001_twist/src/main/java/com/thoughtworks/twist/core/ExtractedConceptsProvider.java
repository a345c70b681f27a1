package com.thoughtworks.twist.core;

import com.thoughtworks.twist.core.datatable.ParameterLookup;
import com.thoughtworks.twist.core.parser.ConceptParser;

import java.util.List;

/**
 * Finds the concept files of a project (ExtractedConcepts/*.cpt) for the concept steps of its
 * scenarios.
 */
public interface ExtractedConceptsProvider {
	/**
	 * The concept file that the concept step calls, read with the values of the step's parameters
	 * (dynamic ones from the lookup), or null when the project has no such concept.
	 */
	ConceptParser conceptFor(String conceptStep, ParameterLookup lookup);

	/**
	 * Whether the project has a concept file the step calls, without reading the concept's steps.
	 */
	boolean conceptExists(String conceptStep);

	/**
	 * Every concept file of the project.
	 */
	List<ConceptParser> extractedConcepts();
}

package com.thoughtworks.twist.core.concept;

import com.thoughtworks.twist.core.ExtractedConceptsProvider;
import com.thoughtworks.twist.core.datatable.ParameterLookup;
import com.thoughtworks.twist.core.parser.ConceptParser;

import java.util.List;

/**
 * A provider of concepts that subclasses give the concept files of a project: through the
 * workspace in the editor, from the file system outside it.
 */
public abstract class DefaultExtractedConceptProvider implements ExtractedConceptsProvider {

	/**
	 * The parser of the file the concept step names, which may not exist.
	 */
	protected abstract ConceptParser getConceptParser(String extractedConcept, ParameterLookup parameterResolver);

	protected abstract List<ConceptParser> getExtractedConceptsFiles();

	public abstract boolean conceptExists(String newSentence);

	public ConceptParser conceptFor(String conceptStep, ParameterLookup lookup) {
		ConceptParser parser = getConceptParser(conceptStep, lookup);
		// Null both for a missing file and for one that is not valid, so callers must check for
		// null.
		return parser.exists() && parser.isValid() ? parser : null;
	}

	public List<ConceptParser> extractedConcepts() {
		return getExtractedConceptsFiles();
	}
}

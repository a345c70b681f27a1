package com.thoughtworks.twist.core.parser;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.elements.List;
import com.thoughtworks.twist.core.elements.MetadataElement;
import com.thoughtworks.twist.core.elements.Table;
import com.thoughtworks.twist.core.line.ExtractedListItem;

import java.io.File;

/**
 * Reads a concept file (ExtractedConcepts/*.cpt): its first line is the metadata entry "Concept:"
 * with the concept's step ("$" and its text), followed by exactly one workflow, the steps the
 * concept stands for, and no tables.
 */
public class ConceptParser {
	private final Scenario concept;

	private ConceptParser(Scenario concept) {
		this.concept = concept;
	}

	/**
	 * Whether the file holds exactly one workflow and no tables.
	 */
	public boolean isValid() {
		return concept.collect(List.class).size() == 1 && concept.collect(Table.class).isEmpty();
	}

	/**
	 * The actual line where the concept's workflow starts, or -1 when it has none.
	 */
	public int getLineNumberOfWorkflow() {
		java.util.List<List> workflows = concept.collect(List.class);
		return workflows.isEmpty() ? -1 : workflows.get(0).actualStartLineNumber();
	}

	/**
	 * The concept's step as its metadata gives it, or null when the file has no Concept entry.
	 */
	public ExtractedListItem conceptInMetadata() {
		MetadataElement metadata = concept.findMetadataElement(MetadataElement.CONCEPT);
		return metadata == null ? null : new ExtractedListItem(metadata.getProperty(MetadataElement.CONCEPT), concept.getLookup());
	}

	public Scenario concept() {
		return concept;
	}

	/**
	 * Makes the parser of a concept's text or file.
	 */
	public static class ConceptParserFactory {

		public static ConceptParser getConceptParser(String conceptText) {
			return new ConceptParser(new ScenarioParser().parse(conceptText));
		}

		public static ConceptParser getConceptParserFor(File conceptFile) {
			return new ConceptParser(new ScenarioParser().parse(conceptFile));
		}
	}
}

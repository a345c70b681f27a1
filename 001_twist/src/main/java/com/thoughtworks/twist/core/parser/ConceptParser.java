package com.thoughtworks.twist.core.parser;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.datatable.ParameterLookup;
import com.thoughtworks.twist.core.elements.List;
import com.thoughtworks.twist.core.elements.MetadataElement;
import com.thoughtworks.twist.core.elements.Table;
import com.thoughtworks.twist.core.fragments.DynamicParameter;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.line.ExtractedListItem;
import com.thoughtworks.twist.core.line.ListItem;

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
		// Invalid when the file has no workflow, more than one, or any table.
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
		// The step is read with the concept's own lookup, so its dynamic parameters resolve like
		// the concept's steps do.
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

		/**
		 * The parser of the concept file as the concept step calls it: the concept's parameters
		 * take the values of the step's parameters, whose dynamic ones take theirs from the lookup.
		 * A file that does not exist gives an empty concept.
		 */
		public static ConceptParser getConceptParserFor(File conceptFile, ParameterLookup lookup, String conceptStep) {
			// A missing file still yields a parser, of empty text, with no Concept entry, so no
			// call lookup is set.
			ConceptParser parser = conceptFile.isFile() ? getConceptParserFor(conceptFile) : getConceptParser("");
			// The file is set after parsing so that exists() reports on this file. Parsers made
			// from text keep it null.
			parser.file = conceptFile;
			ExtractedListItem concept = parser.conceptInMetadata();
			if (concept != null) {
				// The concept's dynamic parameters now resolve through the calling step, whose own
				// dynamic ones resolve through the caller's lookup.
				parser.concept.selectDataTableRow(-1, new CallLookup(concept, new ExtractedListItem(conceptStep, lookup)));
			}
			return parser;
		}
	}

	// ---- concepts called from steps

	private File file;

	/**
	 * Whether the concept's file exists; a concept read from text always does.
	 */
	public boolean exists() {
		return file == null || file.isFile();
	}

	/**
	 * Gives each parameter of the concept (named in its Concept entry) the value of the parameter
	 * in the same place of the step that calls it; other names show themselves.
	 */
	public static class CallLookup implements ParameterLookup {
		private final java.util.List<Parameter> declared;
		private final java.util.List<Parameter> passed;

		public CallLookup(ExtractedListItem concept, ListItem call) {
			this.declared = concept.parameters();
			this.passed = call.parameters();
		}

		public String lookup(String parameterName) {
			Parameter parameter = passedFor(parameterName);
			// An unmatched name shows itself rather than an empty value.
			return parameter == null ? parameterName : parameter.value();
		}

		/**
		 * The parameter of the call that stands for the concept's parameter of that name, or null.
		 */
		public Parameter passedFor(String parameterName) {
			// Matching is by position among all parameters, static ones included. With the Concept
			// entry `log in as <user> with "pw"` and the call `log in as "bob" with "x"`, user
			// gives "bob". A call with fewer parameters leaves the later names unmatched.
			for (int i = 0; i < declared.size() && i < passed.size(); i++) {
				if (declared.get(i) instanceof DynamicParameter && ((DynamicParameter) declared.get(i)).paramName().equals(parameterName)) {
					return passed.get(i);
				}
			}
			return null;
		}
	}
}

package com.thoughtworks.twist.core;

import com.thoughtworks.twist.core.concept.DefaultExtractedConceptProvider;
import com.thoughtworks.twist.core.datatable.DefaultParameterLookup;
import com.thoughtworks.twist.core.datatable.ParameterLookup;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.line.ExtractedListItem;
import com.thoughtworks.twist.core.parser.ConceptParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the concepts of the project that holds a scenario or concept file, on the file system: the
 * project is the nearest folder above the file with an ExtractedConcepts folder. A concept step
 * calls the concept file whose Concept entry has the same words.
 */
public class ExtractedConceptCoreProvider extends DefaultExtractedConceptProvider {
	public static final String CONCEPTS_FOLDER = "ExtractedConcepts";
	public static final String CONCEPT_EXTENSION = ".cpt";
	private final File conceptsFolder;

	public ExtractedConceptCoreProvider(File file) {
		// Null when no folder above the file has ExtractedConcepts; the provider then finds no
		// concept files.
		this.conceptsFolder = conceptsFolderAbove(file.getAbsoluteFile().getParentFile());
	}

	private static File conceptsFolderAbove(File folder) {
		// The file's own folder is checked first, then each parent up to the file system root.
		for (File current = folder; current != null; current = current.getParentFile()) {
			File concepts = new File(current, CONCEPTS_FOLDER);
			if (concepts.isDirectory()) {
				return concepts;
			}
		}
		return null;
	}

	@Override
	protected ConceptParser getConceptParser(String extractedConcept, ParameterLookup parameterResolver) {
		File file = conceptFile(extractedConcept);
		// With no file holding the concept, a file in the concepts folder named after the step's
		// words is used.
		return ConceptParser.ConceptParserFactory.getConceptParserFor(file == null ? new File(conceptsFolder, words(extractedConcept) + CONCEPT_EXTENSION) : file,
				parameterResolver, extractedConcept);
	}

	@Override
	public boolean conceptExists(String newSentence) {
		return conceptFile(newSentence) != null;
	}

	@Override
	protected List<ConceptParser> getExtractedConceptsFiles() {
		List<ConceptParser> parsers = new ArrayList<ConceptParser>();
		for (File file : conceptFiles()) {
			parsers.add(ConceptParser.ConceptParserFactory.getConceptParserFor(file));
		}
		return parsers;
	}

	private File conceptFile(String conceptStep) {
		String words = words(conceptStep);
		for (File file : conceptFiles()) {
			// Every lookup parses each concept file again, so the cost grows with the number of
			// files.
			ExtractedListItem concept = ConceptParser.ConceptParserFactory.getConceptParserFor(file).conceptInMetadata();
			// Only the words are compared, ignoring case, runs of spaces and parameters.
			if (concept != null && words(concept.markupText()).equalsIgnoreCase(words)) {
				return file;
			}
		}
		return null;
	}

	private List<File> conceptFiles() {
		List<File> files = new ArrayList<File>();
		// listFiles gives null for a missing or unreadable folder; both count as having no concept
		// files.
		File[] all = conceptsFolder == null ? null : conceptsFolder.listFiles();
		for (File file : all == null ? new File[0] : all) {
			if (file.isFile() && file.getName().endsWith(CONCEPT_EXTENSION)) {
				files.add(file);
			}
		}
		return files;
	}

	/**
	 * The words of a concept step without its "$" and parameters, single-spaced.
	 */
	private static String words(String conceptStep) {
		return new ExtractedListItem(conceptStep, new DefaultParameterLookup()).sentence().filter(Parameter.class).text().trim().replaceAll("\\s+", " ");
	}
}

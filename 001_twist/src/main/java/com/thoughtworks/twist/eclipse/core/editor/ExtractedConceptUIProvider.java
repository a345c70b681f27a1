/*
 * Connects the core extracted-concept logic to the concept files of one Eclipse project. For a
 * single concept it asks the plugin's Twist workspace for the concept's file and builds a
 * ConceptParser over its filesystem path. An existence check parses the sentence with an empty
 * parameter lookup. Listing all concepts builds one parser per file the project reports.
 */
package com.thoughtworks.twist.eclipse.core.editor;

import com.thoughtworks.twist.core.concept.DefaultExtractedConceptProvider;
import com.thoughtworks.twist.core.datatable.DefaultParameterLookup;
import com.thoughtworks.twist.core.datatable.ParameterLookup;
import com.thoughtworks.twist.core.parser.ConceptParser;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

public final class ExtractedConceptUIProvider extends DefaultExtractedConceptProvider {
	private final IProject project;

	public ExtractedConceptUIProvider(IProject project) {
		this.project = project;
	}

	@Override
	protected ConceptParser getConceptParser(String extractedConcept, ParameterLookup parameterResolver) {
		IFile iFile = TwistCorePlugin.getDefault().getTwistWorkspace().getTwistProject(project).extractedConceptFile(extractedConcept);
		// getLocation gives the file's filesystem path, which the core parser needs because it
		// reads a java.io.File.
		return ConceptParser.ConceptParserFactory.getConceptParserFor(iFile.getLocation().toFile(), parameterResolver, extractedConcept);
	}

	@Override
	public boolean conceptExists(String newSentence) {
		// A DefaultParameterLookup is enough here because only whether the concept file exists is
		// used.
		return getConceptParser(newSentence, new DefaultParameterLookup()).exists();
	}

	@Override
	protected List<ConceptParser> getExtractedConceptsFiles() {
		TwistCorePlugin corePlugin = TwistCorePlugin.getDefault();
		List<ConceptParser> conceptParsers = new ArrayList<ConceptParser>();
		List<File> conceptFiles = new ArrayList<File>();
		// With no plugin instance, conceptFiles stays the empty list and the method returns no
		// parsers.
		if (corePlugin != null) {
			conceptFiles = corePlugin.getTwistWorkspace().getTwistProject(project).extractedConceptFiles();
		}
		for (File file : conceptFiles) {
			conceptParsers.add(ConceptParser.ConceptParserFactory.getConceptParserFor(file));
		}
		return conceptParsers;
	}
}

package com.thoughtworks.twist.core.migration.TwoDot2;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.elements.List;
import com.thoughtworks.twist.core.elements.MetadataElement;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.fragments.DynamicParameter;
import com.thoughtworks.twist.core.line.ExtractedListItem;
import com.thoughtworks.twist.core.line.Line;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.parser.ConceptParser;
import com.thoughtworks.twist.core.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Moves a project's concepts to version 2.2, where a concept declares its parameters. Before, the
 * steps of a concept used the data table columns of the scenario that used it ("&lt;name&gt;")
 * without declaring them. Each such column becomes a parameter of the concept's step in its
 * Concept entry, and every use of the concept in the scenarios passes it on as "&lt;name&gt;", so
 * the steps get the same values as before.
 */
public class ConceptMigration {
	private final java.util.List<File> concepts;
	private final java.util.List<Scenario> scenarios;
	private final Language language;

	public ConceptMigration(java.util.List<File> concepts, java.util.List<Scenario> scenarios, RuntimeLanguage runtime) {
		this.concepts = concepts;
		this.scenarios = scenarios;
		this.language = runtime.language();
	}

	public void migrate() throws IOException {
		Map<String, String> passed = new HashMap<String, String>();
		for (File conceptFile : concepts) {
			ConceptParser concept = ConceptParser.ConceptParserFactory.getConceptParserFor(conceptFile);
			ExtractedListItem declared = concept.conceptInMetadata();
			if (declared == null || !concept.isValid()) {
				continue;
			}
			String undeclared = undeclaredParameters(concept, declared);
			if (undeclared.length() == 0) {
				continue;
			}
			Scenario conceptScenario = concept.concept();
			Map<Integer, String> entry = new HashMap<Integer, String>();
			entry.put(conceptScenario.findMetadataElement(MetadataElement.CONCEPT).lineOf(MetadataElement.CONCEPT),
					MetadataElement.markupFor(MetadataElement.CONCEPT, declared.markupText().trim() + undeclared));
			FileUtils.writeFile(textWith(conceptScenario, entry), conceptFile);
			passed.put(declared.toMethodSignature(language), undeclared);
		}
		for (Scenario scenario : scenarios) {
			passParametersIn(scenario, passed);
		}
	}

	/**
	 * The data table columns the concept's steps use that its step does not declare, each once, in
	 * the order they are first used, written as " &lt;a&gt; &lt;b&gt;".
	 */
	private String undeclaredParameters(ConceptParser concept, ExtractedListItem declared) {
		Set<String> names = new LinkedHashSet<String>();
		for (ListItem step : concept.concept().collect(List.class).get(0).listItems()) {
			for (DynamicParameter parameter : step.sentence().collect(DynamicParameter.class)) {
				names.add(parameter.paramName());
			}
		}
		for (DynamicParameter parameter : declared.sentence().collect(DynamicParameter.class)) {
			names.remove(parameter.paramName());
		}
		StringBuilder text = new StringBuilder();
		for (String name : names) {
			text.append(" <").append(name).append(">");
		}
		return text.toString();
	}

	/**
	 * Rewrites the scenario's file when it uses migrated concepts (a concept step with the same
	 * words and number of parameters as the concept's step had).
	 */
	private void passParametersIn(Scenario scenario, Map<String, String> passed) throws IOException {
		java.util.List<Line> lines = scenario.lines();
		Map<Integer, String> uses = new HashMap<Integer, String>();
		for (int i = 0; i < lines.size(); i++) {
			Line line = lines.get(i);
			String parameters = line instanceof ExtractedListItem ? passed.get(((ExtractedListItem) line).toMethodSignature(language)) : null;
			if (parameters != null) {
				uses.put(i, line.markupText() + parameters);
			}
		}
		if (!uses.isEmpty() && scenario.getFilePath() != null) {
			FileUtils.writeFile(textWith(scenario, uses), new File(scenario.getFilePath()));
		}
	}

	private static String textWith(Scenario scenario, Map<Integer, String> replaced) {
		StringBuilder text = new StringBuilder();
		java.util.List<Line> lines = scenario.lines();
		for (int i = 0; i < lines.size(); i++) {
			String markup = replaced.containsKey(i) ? replaced.get(i) : lines.get(i).markupText();
			text.append(i == 0 ? "" : scenario.lineDelimiter()).append(markup);
		}
		return text.toString();
	}
}

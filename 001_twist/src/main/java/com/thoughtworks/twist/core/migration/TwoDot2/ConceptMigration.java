package com.thoughtworks.twist.core.migration.TwoDot2;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.elements.MetadataElement;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.fragments.DynamicParameter;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.line.ExtractedListItem;
import com.thoughtworks.twist.core.line.Line;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.parser.ScenarioParser;
import com.thoughtworks.twist.core.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Gives concepts the parameters of 2.2. Before it a concept's steps could use &lt;parameters&gt;
 * that its Concept entry did not declare; they took their values from the data table of the
 * scenario that called the concept. Now a concept only knows the parameters its Concept entry
 * declares, each taking the value of the parameter in the same place of the calling step. So each
 * undeclared parameter is declared at the end of the Concept entry, and every step that calls the
 * concept, in a scenario or in another concept, passes the data table column of the same name
 * there: the steps keep the values they had. A step calls the concept file whose name is the
 * language's method name for the step.
 */
public class ConceptMigration {
	private static final String CONCEPT_EXTENSION = ".cpt";
	private final List<Scenario> concepts = new ArrayList<Scenario>();
	private final List<Scenario> scenarios;
	private final RuntimeLanguage runtime;
	private final Set<Scenario> changed = new LinkedHashSet<Scenario>();

	public ConceptMigration(List<File> conceptFiles, List<Scenario> scenarios, RuntimeLanguage runtime) {
		for (File file : conceptFiles) {
			concepts.add(new ScenarioParser().parse(file));
		}
		this.scenarios = scenarios;
		this.runtime = runtime;
	}

	/**
	 * Declares the parameters and passes them, until no concept has one left undeclared (passing a
	 * column to a concept called from another concept gives that one a parameter of its own), then
	 * writes the changed scenarios and concepts to their files.
	 */
	public void migrate() throws IOException {
		// Passing a column to a call inside another concept can leave that concept with a new
		// undeclared parameter. So every concept is checked again until a whole pass declares
		// nothing. Each name is declared once and then drops out, so the loop ends.
		boolean declared = true;
		while (declared) {
			declared = false;
			for (Scenario concept : concepts) {
				Set<String> undeclared = undeclaredParameters(concept);
				if (!undeclared.isEmpty()) {
					declare(concept, undeclared);
					passToCalls(conceptName(concept), undeclared);
					declared = true;
				}
			}
		}
		// Files are written only after all passes. A file changed in several passes is written
		// once, with its final text, in the order it first changed.
		for (Scenario scenario : changed) {
			FileUtils.writeFile(scenario.markedupText(), new File(scenario.getFilePath()));
		}
	}

	/**
	 * The names of the dynamic parameters that the concept's steps use and its Concept entry does
	 * not declare, in order; none for a file without a Concept entry.
	 */
	private Set<String> undeclaredParameters(Scenario concept) {
		// A LinkedHashSet keeps the order of first use and drops repeats, so each name is appended
		// once, in the order the steps use it.
		Set<String> names = new LinkedHashSet<String>();
		MetadataElement metadata = concept.findMetadataElement(MetadataElement.CONCEPT);
		if (metadata == null) {
			return names;
		}
		for (ListItem step : concept.collectLines(ListItem.class)) {
			names.addAll(dynamicParameters(step.parameters()));
		}
		// Only the dynamic parameters of the Concept entry count as declared.
		names.removeAll(dynamicParameters(new ExtractedListItem(metadata.getProperty(MetadataElement.CONCEPT)).parameters()));
		return names;
	}

	private static List<String> dynamicParameters(List<Parameter> parameters) {
		List<String> names = new ArrayList<String>();
		for (Parameter parameter : parameters) {
			if (parameter instanceof DynamicParameter) {
				names.add(((DynamicParameter) parameter).paramName());
			}
		}
		return names;
	}

	private void declare(Scenario concept, Set<String> names) {
		// This is only reached for concepts whose Concept entry undeclaredParameters found, so the
		// entry is there.
		appendTo(concept, concept.findMetadataElement(MetadataElement.CONCEPT).lineOf(MetadataElement.CONCEPT), names);
	}

	/**
	 * Appends the parameters to every step, in the scenarios and the concepts, that calls the
	 * concept of that name.
	 */
	private void passToCalls(String conceptName, Set<String> names) {
		// Concepts are callers too, because a concept can call another concept.
		List<Scenario> callers = new ArrayList<Scenario>(scenarios);
		callers.addAll(concepts);
		for (Scenario caller : callers) {
			for (int line = 0; line < caller.lines().size(); line++) {
				Line step = caller.lines().get(line);
				if (step instanceof ExtractedListItem
						&& runtime.language().toMethodName(((ExtractedListItem) step).workflowStep()).equals(conceptName)) {
					appendTo(caller, line, names);
				}
			}
		}
	}

	private void appendTo(Scenario scenario, int line, Set<String> names) {
		String markup = scenario.lines().get(line).markupText();
		// Trailing whitespace is dropped so that each name follows after one space. For example,
		// "$ log in  " with {user} becomes "$ log in <user>".
		StringBuilder text = new StringBuilder(markup.replaceAll("\\s+$", ""));
		for (String name : names) {
			text.append(" <").append(name).append(">");
		}
		// The replaced range is exactly the old markup of that line.
		scenario.replaceMarkupTextRange(scenario.actualOffsetAtActualLine(line), markup.length(), text.toString());
		changed.add(scenario);
	}

	private static String conceptName(Scenario concept) {
		String name = new File(concept.getFilePath()).getName();
		// "login.cpt" gives "login". A name without the extension is kept whole.
		return name.endsWith(CONCEPT_EXTENSION) ? name.substring(0, name.length() - CONCEPT_EXTENSION.length()) : name;
	}
}

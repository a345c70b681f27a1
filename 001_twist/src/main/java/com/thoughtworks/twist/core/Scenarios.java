package com.thoughtworks.twist.core;

import com.thoughtworks.twist.core.elements.List;
import com.thoughtworks.twist.core.elements.Table;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.core.line.CommentedListItem;
import com.thoughtworks.twist.core.line.ExtractedListItem;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.line.WorkflowTitle;
import com.thoughtworks.twist.core.tag.TagExpressionEvaluator;
import com.thoughtworks.twist.core.exception.ElementResolutionException;
import com.thoughtworks.twist.core.execution.MethodReference;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.line.SimpleListItem;
import com.thoughtworks.twist.core.parser.ConceptParser;
import com.thoughtworks.twist.core.reference.SimpleNameClassReference;
import com.thoughtworks.twist.core.validation.ValidationModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.core.ISourceReference;
import org.eclipse.jdt.core.JavaModelException;

/**
 * The scenarios of a project taken together, for what is looked up across them: the fixtures they
 * name, the steps and contexts they use, and the scenarios a tag filter selects.
 */
public class Scenarios {
	private final RuntimeLanguage<?> runtime;
	private final java.util.List<Scenario> scenarios;

	public Scenarios(RuntimeLanguage<?> runtime, java.util.List<Scenario> scenarios) {
		this.runtime = runtime;
		this.scenarios = scenarios;
	}

	/**
	 * The file name without its extension: "login.scn" gives "login".
	 */
	public static String stripExtension(String fileName) {
		int dot = fileName.lastIndexOf('.');
		// A name with no dot, or only a leading one, is kept whole: ".scn" stays ".scn", and
		// "a.b.scn" gives "a.b".
		return dot <= 0 ? fileName : fileName.substring(0, dot);
	}

	/**
	 * The fixtures the workflow titles name, each once, in the order first named.
	 */
	public java.util.List<Fixture> allUniqueFixtures() {
		// The set drops repeats by Fixture equality and keeps the order in which fixtures were
		// first named.
		Set<Fixture> fixtures = new LinkedHashSet<Fixture>();
		for (Scenario scenario : scenarios) {
			fixtures.addAll(fixturesOf(scenario));
		}
		return new ArrayList<Fixture>(fixtures);
	}

	/**
	 * The fixtures the tables name, each once.
	 */
	public Collection<Fixture> allUniqueTableFixtures() {
		Set<Fixture> fixtures = new LinkedHashSet<Fixture>();
		for (Scenario scenario : scenarios) {
			for (Table table : scenario.collect(Table.class)) {
				fixtures.add(table.asFixture());
			}
		}
		return fixtures;
	}

	/**
	 * The fixtures for recording into the scenario: those its own workflows name first, then the
	 * others of the project.
	 */
	public java.util.List<Fixture> getOrderedFixturesListFor(Scenario scenario) {
		// The scenario's own fixtures go in first, so the later addAll keeps them at the front and
		// drops their repeats.
		Set<Fixture> fixtures = new LinkedHashSet<Fixture>(fixturesOf(scenario));
		fixtures.addAll(allUniqueFixtures());
		return new ArrayList<Fixture>(fixtures);
	}

	private static java.util.List<Fixture> fixturesOf(Scenario scenario) {
		java.util.List<Fixture> fixtures = new ArrayList<Fixture>();
		for (WorkflowTitle title : scenario.collectLines(WorkflowTitle.class)) {
			fixtures.addAll(title.fixtures());
		}
		return fixtures;
	}

	/**
	 * The steps of the scenarios, each once, that are of the same kind as the step (a concept or
	 * not) and bind to the same method: the same words and number of parameters.
	 */
	public Collection<ListItem> allUniqueListItemsWhichExactlyMatch(ListItem listItem) {
		String signature = listItem.toMethodSignature(runtime.language());
		Set<ListItem> matches = new LinkedHashSet<ListItem>();
		for (Scenario scenario : scenarios) {
			for (List list : scenario.collect(List.class)) {
				for (ListItem item : list.listItems()) {
					// A concept and a plain step with the same signature never match each other.
					if ((item instanceof ExtractedListItem) == (listItem instanceof ExtractedListItem)
							&& item.toMethodSignature(runtime.language()).equals(signature)) {
						matches.add(item);
					}
				}
			}
		}
		return matches;
	}

	/**
	 * The contexts of the scenarios, each once, whose text starts with the typed text, ignoring
	 * case.
	 */
	public Collection<Precondition> preconditionsMatching(String typed) {
		Set<Precondition> matches = new LinkedHashSet<Precondition>();
		for (Scenario scenario : scenarios) {
			for (Precondition precondition : scenario.preconditions()) {
				// Both sides are trimmed and lowercased, so a blank typed text matches every
				// context.
				if (precondition.visibleText().trim().toLowerCase().startsWith(typed.trim().toLowerCase())) {
					matches.add(precondition);
				}
			}
		}
		return matches;
	}

	/**
	 * The scenarios whose tags satisfy the tag expression; throws InvalidTagExpression when it
	 * cannot be read.
	 */
	public java.util.List<Scenario> scenariosWithTagExpression(String expression) {
		TagExpressionEvaluator evaluator = new TagExpressionEvaluator(expression);
		java.util.List<Scenario> selected = new ArrayList<Scenario>();
		for (Scenario scenario : scenarios) {
			if (evaluator.evaluate(scenario.tags())) {
				selected.add(scenario);
			}
		}
		return selected;
	}

	/**
	 * The steps and concepts of the scenarios, and the concepts of the concept provider, that match
	 * what was typed of the step up to the column, each once, with the
	 * fixture of its workflow that implements it by the validation model, or Fixture.NULL_FIXTURE
	 * for a concept or when none does.
	 */
	public Map<ListItem, Fixture> collectListItemFixtureCombinationWhichMatch(ListItem typed, int column, ValidationModel validationModel) {
		return collectListItemFixtureCombinationWhichMatch(typed, column, validationModel, null);
	}

	/**
	 * As above, a typed word also matching through its synonyms in the dictionary.
	 */
	Map<ListItem, Fixture> collectListItemFixtureCombinationWhichMatch(ListItem typed, int column, ValidationModel validationModel,
			ISmartAssistDictionary dictionary) {
		String text = typed.text();
		// The column is clamped into 0 to the text length. Column 10 on "log in" takes all six
		// characters, and a negative column takes none.
		SimpleListItem typedPart = new SimpleListItem(text.substring(0, Math.max(0, Math.min(column, text.length()))));
		Map<ListItem, Fixture> matches = new LinkedHashMap<ListItem, Fixture>();
		for (Scenario scenario : scenarios) {
			for (List list : scenario.collect(List.class)) {
				for (ListItem item : list.listItems()) {
					// Commented-out and blank steps are never offered.
					if (item instanceof CommentedListItem || item.text().trim().length() == 0 || !matches(item, typedPart, dictionary)) {
						continue;
					}
					Fixture fixture = implementingFixture(item, list, validationModel);
					// A step found again keeps its first fixture unless that one is empty, so a
					// later workflow that implements it can supply one.
					if (!matches.containsKey(item) || matches.get(item).isEmpty()) {
						matches.put(item, fixture);
					}
				}
			}
		}
		// Concepts come after the scenario steps and never replace a step already found. Without a
		// provider none are added.
		for (ConceptParser concept : conceptProvider == null ? new ArrayList<ConceptParser>() : conceptProvider.extractedConcepts()) {
			ExtractedListItem declared = concept.conceptInMetadata();
			if (declared != null && matches(declared, typedPart, dictionary) && !matches.containsKey(declared)) {
				matches.put(declared, Fixture.NULL_FIXTURE);
			}
		}
		return matches;
	}

	/**
	 * Whether each word of the typed step shows in the step's text, ignoring case and in any
	 * order; a word may be part of a longer word, as while it is typed. With a dictionary a word
	 * also matches through one of its synonyms.
	 */
	private static boolean matches(ListItem step, SimpleListItem typed, ISmartAssistDictionary dictionary) {
		String text = step.text().toLowerCase(Locale.ENGLISH);
		// Words split on whitespace, quotes and angle brackets, so typed `enter "bob"` looks for
		// "enter" and "bob". An empty word, as from blank text or a leading quote, is contained in
		// any text and matches.
		for (String word : typed.text().trim().split("[\\s\"<>]+")) {
			java.util.List<String> words = new ArrayList<String>();
			words.add(word);
			// No synonyms are looked up for the empty word, which matches anyway.
			words.addAll(dictionary == null || word.length() == 0 ? new ArrayList<String>() : dictionary.synonymsOf(word));
			boolean found = false;
			for (String candidate : words) {
				found |= text.contains(candidate.toLowerCase(Locale.ENGLISH));
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}

	private Fixture implementingFixture(ListItem item, List list, ValidationModel validationModel) {
		// Only plain steps under a titled workflow get a fixture, and the first of the title's
		// fixtures that the model accepts is taken.
		if (item instanceof SimpleListItem && list.title() != null) {
			for (Fixture fixture : list.title().fixtures()) {
				if (validationModel.isValid(item, fixture, runtime)) {
					return fixture;
				}
			}
		}
		return Fixture.NULL_FIXTURE;
	}

	/**
	 * The steps of the scenarios that each workflow fixture implements, by fixture in the order
	 * first named; a fixture's steps are each once by the method they bind to.
	 */
	public Map<Fixture, java.util.List<ScenarioStep>> implementedSteps() {
		Map<Fixture, java.util.List<ScenarioStep>> steps = new LinkedHashMap<Fixture, java.util.List<ScenarioStep>>();
		// Keyed by fixture name and method signature, so a method reached from many scenarios is
		// listed once, while one step implemented by two fixtures is listed under each.
		Set<String> seen = new HashSet<String>();
		for (Scenario scenario : scenarios) {
			for (List list : scenario.collect(List.class)) {
				for (ListItem item : list.listItems()) {
					if (!(item instanceof SimpleListItem)) {
						continue;
					}
					Fixture fixture = list.fixtures().fixtureForListItem(item, runtime);
					// Steps that no fixture implements are left out.
					if (fixture.isEmpty() || !seen.add(fixture.fixtureName() + "." + item.toMethodSignature(runtime.language()))) {
						continue;
					}
					if (!steps.containsKey(fixture)) {
						steps.put(fixture, new ArrayList<ScenarioStep>());
					}
					steps.get(fixture).add(new ImplementedStep(item, fixture, runtime));
				}
			}
		}
		return steps;
	}

	/**
	 * A step with the method of the fixture that implements it.
	 */
	private static class ImplementedStep implements ScenarioStep {
		private final ListItem listItem;
		private final Fixture fixture;
		private final RuntimeLanguage<?> runtime;

		ImplementedStep(ListItem listItem, Fixture fixture, RuntimeLanguage<?> runtime) {
			this.listItem = listItem;
			this.fixture = fixture;
			this.runtime = runtime;
		}

		public ListItem listItem() {
			return listItem;
		}

		public String getMethodName() {
			return listItem.toMethodNameIn(runtime.language());
		}

		/**
		 * The method's source where the code has it, as in the editor, or else how the resolver
		 * shows the method; "" when the method is gone.
		 */
		public String getCode() {
			try {
				// The method is looked up by its name, the fixture's class name in the runtime
				// language and the step's parameters.
				Object method = runtime.resolveReference(new MethodReference(getMethodName(), new SimpleNameClassReference(fixture
						.toClassNameIn(runtime.language())), listItem.parameters().toArray(new Parameter[0])));
				// A result with no source is shown by String.valueOf, so null gives "null".
				return method instanceof ISourceReference ? ((ISourceReference) method).getSource() : String.valueOf(method);
			} catch (ElementResolutionException e) {
				// A method that does not resolve, or whose source cannot be read, gives empty code
				// instead of throwing.
				return "";
			} catch (JavaModelException e) {
				return "";
			}
		}

		public String toReadableString() {
			return listItem.text().trim();
		}
	}

	private ExtractedConceptsProvider conceptProvider;

	/**
	 * The provider of the project's concepts, for what is looked up in them.
	 */
	public void setExtractConceptProvider(ExtractedConceptsProvider provider) {
		this.conceptProvider = provider;
	}

	/**
	 * The concepts of the project (as the step their files declare), each once, that have a step
	 * binding to the same method as the step; none without a concept provider.
	 */
	public Collection<ListItem> allUniqueConceptsWhichContains(ListItem step) {
		Set<ListItem> concepts = new LinkedHashSet<ListItem>();
		String signature = step.toMethodSignature(runtime.language());
		for (ConceptParser concept : conceptProvider == null ? new ArrayList<ConceptParser>() : conceptProvider.extractedConcepts()) {
			ExtractedListItem declared = concept.conceptInMetadata();
			for (ListItem item : concept.concept().collectLines(SimpleListItem.class)) {
				// A concept with no declared step is never added, however well its steps match.
				if (declared != null && item.toMethodSignature(runtime.language()).equals(signature)) {
					concepts.add(declared);
				}
			}
		}
		return concepts;
	}
}

package com.thoughtworks.twist.core.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.core.AutoEditAction;
import com.thoughtworks.twist.core.DocumentLineModifier;
import com.thoughtworks.twist.core.ExtractedConceptsProvider;
import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.ISmartAssistDictionary;
import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.ScenarioStep;
import com.thoughtworks.twist.core.Scenarios;
import com.thoughtworks.twist.core.actions.SmartAssistAction;
import com.thoughtworks.twist.core.analyzer.BlockInScenario;
import com.thoughtworks.twist.core.analyzer.ScenarioAnalyzerTest;
import com.thoughtworks.twist.core.datatable.ParameterLookup;
import com.thoughtworks.twist.core.elements.List;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.execution.LanguageValidationCallback;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.execution.fixtures.CamelCaseLanguage;
import com.thoughtworks.twist.core.execution.fixtures.LoginWorkflow;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.line.Sentence;
import com.thoughtworks.twist.core.line.SimpleListItem;
import com.thoughtworks.twist.core.parser.ConceptParser;
import com.thoughtworks.twist.core.parser.ScenarioParser;
import com.thoughtworks.twist.core.reference.JavaReflectionElementResolver;
import com.thoughtworks.twist.core.refactoring.ConceptFactory;
import com.thoughtworks.twist.core.utils.DefaultPackageFilter;
import com.thoughtworks.twist.language.core.LanguageValidationModel;

import java.io.File;
import java.lang.reflect.AnnotatedElement;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class ProposedStepTest {
	/**
	 * Lines: 0 the title, 1 a known step, 2 "# log bob" being typed, 3 a concept step.
	 */
	private final Scenario scenario = new ScenarioParser().parse("Login Workflow:\n# log in as \"bob\" with \"secret\"\n# log bob\n$ buy a book");
	private final java.util.List<ListItem> steps = scenario.collectLines(ListItem.class);
	/**
	 * The 2 is the line the step is written back to on replace.
	 */
	private final StepBeingAuthored typed = new StepBeingAuthored(steps.get(1), 2, 7, scenario.collect(List.class).get(0),
			ScenarioAnalyzerTest.LANGUAGE);

	@Test
	public void proposesAKnownStepWithItsRangesForAPartlyTypedStep() {
		ProposedStep proposed = new ProposedStep(steps.get(0), new Fixture("Login"), new SingleWordRangeFinderStrategy());

		assertEquals("log in as \"bob\" with \"secret\" - Login", proposed.displayString(typed));
		// Each typed word is marked where it occurs: "log" at 0 and "bob" at 11, just inside its
		// quote.
		assertEquals(Arrays.asList(new Range(0, 3), new Range(11, 3)), proposed.matchingRange(typed));
		// Parameter ranges include the quotes: "bob" is 5 characters from 10, "secret" 8 from 21.
		assertEquals(Arrays.asList(new Range(10, 5), new Range(21, 8)), proposed.parameterRanges(typed));
		// The step is 29 characters; " - " follows, so the fixture name starts at 32.
		assertEquals(new Range(0, 29), proposed.stepRange(typed));
		assertEquals(new Range(32, 5), proposed.getFixtureRange(typed));
		assertTrue(proposed.isImplemented());
		assertFalse(proposed.isConcept());

		final java.util.List<String> written = new ArrayList<String>();
		typed.replaceStep(new DocumentLineModifier() {
			public void replaceLine(int lineNumber, String text) {
				written.add(lineNumber + ":" + text);
			}
		}, proposed);
		// Only the step with its "# " is written; the fixture name shown in the proposal is not.
		assertEquals(Arrays.asList("2:# log in as \"bob\" with \"secret\""), written);
	}

	@Test
	public void aConceptOrUnimplementedStepShowsNoFixtureAndWholePhraseMatchingIsTheBase() {
		ProposedStep concept = new ProposedStep(steps.get(2), Fixture.NULL_FIXTURE, new WordRangeFinderStrategy());
		StepBeingAuthored typedPhrase = new StepBeingAuthored(new ParsedStep("# buy a").item, 3, 5, null, ScenarioAnalyzerTest.LANGUAGE);

		assertTrue(concept.isConcept());
		assertFalse(concept.isImplemented());
		assertEquals("buy a book", concept.displayString(typedPhrase));
		// With no fixture shown, the fixture range is empty at the end of the 10-character display
		// string.
		assertEquals(new Range(10, 0), concept.getFixtureRange(typedPhrase));
		// WordRangeFinderStrategy matches the typed phrase whole: one range over "buy a".
		assertEquals(Arrays.asList(new Range(0, 5)), concept.matchingRange(typedPhrase));
	}

	@Test
	public void smartAssistAlsoHighlightsTheDictionarysWords() {
		// A one-element array lets the anonymous action hand out the strategy that
		// SmartAssistAction sets on it.
		final WordRangeFinderStrategy[] strategy = new WordRangeFinderStrategy[1];
		ContentAssistAction collecting = new ContentAssistAction() {
			public void addToListProposalsWithAutoImport(ListItem n, String w, int t, int c, ListItem cur, Fixture f) {
			}

			public void contentAssistOnComments() {
			}

			public void addFixture(Fixture fixture, Fixture currentFixture, int offset) {
			}

			public void addParameterCompletionProposal(int offset, Parameter parameter, Parameter scenarioParameter) {
			}

			public void setWordRangeFinderStrategy(WordRangeFinderStrategy wordRangeFinder) {
				strategy[0] = wordRangeFinder;
			}
		};
		new SmartAssistAction(collecting, new ISmartAssistDictionary() {
			public java.util.List<String> synonymsOf(String word) {
				return word.equals("sign") ? Arrays.asList("log") : new ArrayList<String>();
			}
		});
		// With the dictionary, "sign" also matches its synonym "log" at 0. A null dictionary is
		// accepted and leaves only the literal "bob" at 10.
		assertEquals(Arrays.asList(new Range(0, 3), new Range(10, 3)), strategy[0].matchingRanges("sign bob", "log in as bob"));
		new SmartAssistAction(collecting, null);
		assertEquals(Arrays.asList(new Range(10, 3)), strategy[0].matchingRanges("sign bob", "log in as bob"));
	}

	private static final Language JAVA_NAMES = new CamelCaseLanguage() {
		@Override
		public boolean isValidMethodName(Sentence sentence, LanguageValidationCallback callback) {
			// This assumes at least one non-blank character. The only rule added to camel casing
			// is that a name may not start with a digit.
			if (Character.isDigit(sentence.text().trim().charAt(0))) {
				callback.invalidIdentifier(sentence.text(), "starts with a digit");
				return false;
			}
			return true;
		}
	};
	private static final Scenario KNOWN = new ScenarioParser().parse("Login Workflow:\n# enter user name \"bob\" and password \"secret\"\n# press login");

	/**
	 * Fixtures resolve from the classes folder or jar holding LoginWorkflow, with an empty package
	 * filter.
	 */
	private static RuntimeLanguage<?> runtime() throws Exception {
		File testClasses = new File(LoginWorkflow.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		return new RuntimeLanguage<AnnotatedElement>(JAVA_NAMES, new JavaReflectionElementResolver(LoginWorkflow.class.getClassLoader(),
				new File[] { testClasses }, new DefaultPackageFilter(new String[0])), null, null);
	}

	@Test
	public void contentAssistProposesTheProjectsKnownStepsFixturesAndParameterValuesAtTheCaret() throws Exception {
		Scenario other = new ScenarioParser().parse("Cart Workflow:\n# press all buttons\n# open the cart");
		Scenario edited = new ScenarioParser().parse("Intro\n\nLookup Workflow:\n# press l\n# push l\n# enter user name \"ann\" and password <pwd>");
		Scenarios scenarios = new Scenarios(runtime(), Arrays.asList(KNOWN, other, edited));
		java.util.List<String> told = new ArrayList<String>();

		edited.contentAssist(scenarios, edited.visualOffsetAtVisualLine(3) + 7, new Collecting(told), new LanguageValidationModel(), JAVA_NAMES);
		assertEquals(Arrays.asList("press login - Login Workflow [[0, 5], [6, 1]] under Lookup Workflow, Login Workflow: at 2",
				"press all buttons [[0, 5], [7, 1], [8, 1]] under Lookup Workflow: at 2"), told);
		told.clear();
		edited.contentAssist(scenarios, edited.visualOffsetAtVisualLine(4) + 6, new Collecting(told), new LanguageValidationModel(), JAVA_NAMES);
		// No known step contains "push", so content assist finds nothing; smart assist finds three
		// through the synonym "press".
		assertTrue(told.isEmpty());
		edited.smartAssist(scenarios, edited.visualOffsetAtVisualLine(4) + 6, new SmartAssistAction(new Collecting(told), new ISmartAssistDictionary() {
			public java.util.List<String> synonymsOf(String word) {
				return word.equals("push") ? Arrays.asList("press") : new ArrayList<String>();
			}
		}), new LanguageValidationModel(), JAVA_NAMES);
		assertEquals(3, told.size());
		assertEquals("press login - Login Workflow [[0, 5], [6, 1]] under Lookup Workflow, Login Workflow: at 2", told.get(0));
		told.clear();
		// Offset 16 is the opening quote of "ann". With the caret inside it, other values are
		// proposed from there.
		int parameterStart = edited.visualOffsetAtVisualLine(5) + 16;
		edited.contentAssist(scenarios, parameterStart + 3, new Collecting(told), null, JAVA_NAMES);
		// In the title, the text before the caret, "Lo", is completed from the title's actual
		// offset 7, after "Intro\n\n". A blank line gets nothing, and a comment line gets the
		// comment assist.
		edited.contentAssist(scenarios, edited.visualOffsetAtVisualLine(2) + 2, new Collecting(told), null, JAVA_NAMES);
		edited.contentAssist(scenarios, edited.visualOffsetAtVisualLine(1), new Collecting(told), null, JAVA_NAMES);
		edited.contentAssist(scenarios, 2, new Collecting(told), null, JAVA_NAMES);
		assertEquals(Arrays.asList("\"ann\" at " + parameterStart + " by \"bob\"", "\"ann\" at " + parameterStart + " by <pwd>",
				"Login Workflow for Lo at 7", "comments"), told);

		// The cache is kept per project; a project never built gives an empty list.
		ListItemCache.forProject("shop").buildCache(scenarios);
		ListItemCache.setCurrent("shop");
		java.util.List<ScenarioStep> steps = ListItemCache.getCurrent().getUniqueStepsFor(new Fixture("Login Workflow"));
		assertEquals("press login", steps.get(1).toReadableString());
		// Generated code names the fixture without spaces and the step in lower camel case.
		assertTrue(steps.get(1).getCode().contains("LoginWorkflow.pressLogin()"));
		assertTrue(ListItemCache.forProject("none").getUniqueStepsFor(new Fixture("Login Workflow")).isEmpty());
	}

	@Test
	public void quickAssistTellsWhatAStepNeedsAndEnterOnAStepImportsTheFixtureOfTheKnownStep() throws Exception {
		Scenario scenario = new ScenarioParser().parse("Context: Application is running with user \"bob\"\nLookup Workflow, Cart Workflow:\n"
				+ "# press logout\n# press login\n# 9 lives\nLogin Workflow:\n# press login");
		final java.util.List<String> told = new ArrayList<String>();
		QuickAssistAction action = new QuickAssistAction() {
			public void assistInvalidListItem(ListItem listItem, String reason) {
				told.add("invalid " + listItem.text() + ": " + reason);
			}

			public void assistUnimplementedListItem(SimpleListItem listItem, java.util.List<String> fixtures) {
				told.add("unimplemented " + listItem.text() + " " + fixtures);
			}

			public void assistExistingListItem(SimpleListItem listItem, String fixtureName) {
				told.add("in " + fixtureName + ": " + listItem.text());
			}

			public void assistFixture(String fixture) {
				told.add("fixture " + fixture);
			}

			public void assistPrecondition(Precondition precondition) {
				told.add("context " + precondition.visibleText());
			}
		};
		RuntimeLanguage<?> runtime = runtime();
		int[] columns = { 12, 18, 3, 3, 3, 3, 3 };
		for (int line = 0; line < columns.length; line++) {
			scenario.quickAssist(runtime, new LanguageValidationModel(), scenario.actualOffsetAtActualLine(line) + columns[line], action);
		}
		// Steps under Lookup and Cart are unimplemented even where LoginWorkflow has them, since
		// that fixture is not in their title. An implemented step names its fixture by class.
		assertEquals(Arrays.asList("context Application is running with user \"bob\"", "fixture Cart Workflow",
				"unimplemented press logout [Lookup Workflow, Cart Workflow]", "unimplemented press login [Lookup Workflow, Cart Workflow]",
				"invalid 9 lives: starts with a digit", "in LoginWorkflow: press login"), told);

		final Scenarios scenarios = new Scenarios(runtime, Arrays.asList(KNOWN));
		Scenario typing = new ScenarioParser().parse("Lookup Workflow:\n# press login\nIntro");
		told.clear();
		AutoEditAction edit = new AutoEditAction() {
			public void perform(int actualStartOffset, int length, String text, int caretPosition) {
				told.add(actualStartOffset + "+" + length + " " + text + " caret " + caretPosition);
			}

			public void supress() {
				told.add("supressed");
			}

			public Fixture fixtureFor(ListItem listItem) {
				return scenarios.collectListItemFixtureCombinationWhichMatch(listItem, listItem.text().length(), new LanguageValidationModel()).get(
						listItem);
			}
		};
		// autoEdit takes visual offsets, and 28 is the end of "press login". Enter there rewrites
		// actual 0 to 30, the title and the step. It adds Login Workflow to the title and a new "#
		// " step, with the caret at visual 45, the new step's start. Typing "x", or Enter in the
		// comment (32) or inside the title (7), does nothing.
		typing.autoEdit(28, 0, "\n", edit, JAVA_NAMES);
		typing.autoEdit(28, 0, "x", edit, JAVA_NAMES);
		typing.autoEdit(32, 0, "\n", edit, JAVA_NAMES);
		typing.autoEdit(7, 0, "\n", edit, JAVA_NAMES);
		assertEquals(Arrays.asList("0+30 Lookup Workflow, Login Workflow:\n# press login\n#  caret 45"), told);
	}

	@Test
	public void conceptsAreProposedAndFoundByTheirStepsAndABlockMatchesAConceptOnlyWhereItCanTakeItsPlace() throws Exception {
		Scenarios scenarios = new Scenarios(runtime(), Arrays.asList(KNOWN));
		scenarios.setExtractConceptProvider(new ExtractedConceptsProvider() {
			public ConceptParser conceptFor(String conceptStep, ParameterLookup lookup) {
				return null;
			}

			public boolean conceptExists(String conceptStep) {
				return false;
			}

			public java.util.List<ConceptParser> extractedConcepts() {
				return Arrays.asList(ConceptParser.ConceptParserFactory.getConceptParser("Concept: $ log in as <user>\n\nLogin Workflow:\n"
						+ "# enter user name <user> and password \"secret\"\n# press login"));
			}
		});
		// Only the extracted concept whose steps include "press login" is found.
		java.util.Collection<ListItem> concepts = scenarios.allUniqueConceptsWhichContains(new SimpleListItem("press login"));
		assertEquals("$ log in as <user>", concepts.iterator().next().markupText());
		assertEquals(1, concepts.size());
		assertTrue(scenarios.allUniqueConceptsWhichContains(new SimpleListItem("press cart")).isEmpty());
		java.util.List<String> told = new ArrayList<String>();
		Scenario edited = new ScenarioParser().parse("Login Workflow:\n# log");
		edited.contentAssist(scenarios, edited.visualOffsetAtVisualLine(1) + 3, new Collecting(told), new LanguageValidationModel(), JAVA_NAMES);
		// "log" is marked inside "login", at 6. The title already names Login Workflow, so it
		// stays. The concept shows its parameter <user> as "user".
		assertEquals(Arrays.asList("press login - Login Workflow [[6, 3]] under Login Workflow: at 0",
				"log in as \"user\" [[0, 3]] under Login Workflow: at 0"), told);

		com.thoughtworks.twist.core.elements.List extractedFrom = KNOWN.collect(List.class).get(0);
		ConceptFactory concept = new ConceptFactory("log in as \"bob\"", extractedFrom.listItems(), extractedFrom);
		Scenario other = new ScenarioParser().parse("Login Workflow:\n# enter user name \"ann\" and password \"secret\"\n# press login\n"
				+ "# enter user name \"ann\" and password \"other\"\n# press login\nCart Workflow:\n# enter user name \"x\" and password \"secret\"\n# press login");
		java.util.List<List> workflows = other.collect(List.class);
		RuntimeLanguage<?> runtime = runtime();
		assertTrue(new BlockInScenario(other, workflows.get(0), 1, 3).isValidMatch(concept, runtime));
		assertFalse(new BlockInScenario(other, workflows.get(0), 3, 5).isValidMatch(concept, runtime));
		assertFalse(new BlockInScenario(other, workflows.get(1), 6, 8).isValidMatch(concept, runtime));
	}

	/**
	 * Records each callback as one line of text. Proposals are ranged with
	 * SingleWordRangeFinderStrategy until SmartAssistAction sets another.
	 */
	private static class Collecting implements ContentAssistAction {
		private final java.util.List<String> told;
		private WordRangeFinderStrategy strategy = new SingleWordRangeFinderStrategy();

		Collecting(java.util.List<String> told) {
			this.told = told;
		}

		public void addToListProposalsWithAutoImport(ListItem newListItem, String newWorkflowLine, int workflowTitleLineNumber, int columnNumber,
				ListItem currentListItem, Fixture newListItemFixture) {
			StepBeingAuthored authoring = new StepBeingAuthored(currentListItem, 0, columnNumber, null, JAVA_NAMES);
			ProposedStep proposed = new ProposedStep(newListItem, newListItemFixture, strategy);
			told.add(proposed.displayString(authoring) + " " + proposed.matchingRange(authoring) + " under " + newWorkflowLine + " at "
					+ workflowTitleLineNumber);
		}

		public void contentAssistOnComments() {
			told.add("comments");
		}

		public void addFixture(Fixture fixture, Fixture currentFixture, int actualOffsetOfStartOfFixture) {
			told.add(fixture + " for " + currentFixture + " at " + actualOffsetOfStartOfFixture);
		}

		public void addParameterCompletionProposal(int parameterStartOffset, Parameter parameter, Parameter scenarioParameter) {
			told.add(parameter.markupText() + " at " + parameterStartOffset + " by " + scenarioParameter.markupText());
		}

		public void setWordRangeFinderStrategy(WordRangeFinderStrategy wordRangeFinder) {
			strategy = wordRangeFinder;
		}
	}

	private static class ParsedStep {
		final ListItem item;

		/**
		 * Parses the step under a workflow title so it comes out as a list item.
		 */
		ParsedStep(String step) {
			item = new ScenarioParser().parse("W:\n" + step).collectLines(ListItem.class).get(0);
		}
	}
}

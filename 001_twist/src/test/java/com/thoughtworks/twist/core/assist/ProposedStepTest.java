package com.thoughtworks.twist.core.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.core.DocumentLineModifier;
import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.ISmartAssistDictionary;
import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.actions.SmartAssistAction;
import com.thoughtworks.twist.core.analyzer.ScenarioAnalyzerTest;
import com.thoughtworks.twist.core.elements.List;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.parser.ScenarioParser;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class ProposedStepTest {
	private final Scenario scenario = new ScenarioParser().parse("Login Workflow:\n# log in as \"bob\" with \"secret\"\n# log bob\n$ buy a book");
	private final java.util.List<ListItem> steps = scenario.collectLines(ListItem.class);
	private final StepBeingAuthored typed = new StepBeingAuthored(steps.get(1), 2, 7, scenario.collect(List.class).get(0),
			ScenarioAnalyzerTest.LANGUAGE);

	@Test
	public void proposesAKnownStepWithItsRangesForAPartlyTypedStep() {
		ProposedStep proposed = new ProposedStep(steps.get(0), new Fixture("Login"), new SingleWordRangeFinderStrategy());

		assertEquals("log in as \"bob\" with \"secret\" - Login", proposed.displayString(typed));
		assertEquals(Arrays.asList(new Range(0, 3), new Range(11, 3)), proposed.matchingRange(typed));
		assertEquals(Arrays.asList(new Range(10, 5), new Range(21, 8)), proposed.parameterRanges(typed));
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
		assertEquals(Arrays.asList("2:# log in as \"bob\" with \"secret\""), written);
	}

	@Test
	public void aConceptOrUnimplementedStepShowsNoFixtureAndWholePhraseMatchingIsTheBase() {
		ProposedStep concept = new ProposedStep(steps.get(2), Fixture.NULL_FIXTURE, new WordRangeFinderStrategy());
		StepBeingAuthored typedPhrase = new StepBeingAuthored(new ParsedStep("# buy a").item, 3, 5, null, ScenarioAnalyzerTest.LANGUAGE);

		assertTrue(concept.isConcept());
		assertFalse(concept.isImplemented());
		assertEquals("buy a book", concept.displayString(typedPhrase));
		assertEquals(new Range(10, 0), concept.getFixtureRange(typedPhrase));
		assertEquals(Arrays.asList(new Range(0, 5)), concept.matchingRange(typedPhrase));
	}

	@Test
	public void smartAssistAlsoHighlightsTheDictionarysWords() {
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
		assertEquals(Arrays.asList(new Range(0, 3), new Range(10, 3)), strategy[0].matchingRanges("sign bob", "log in as bob"));
		new SmartAssistAction(collecting, null);
		assertEquals(Arrays.asList(new Range(10, 3)), strategy[0].matchingRanges("sign bob", "log in as bob"));
	}

	private static class ParsedStep {
		final ListItem item;

		ParsedStep(String step) {
			item = new ScenarioParser().parse("W:\n" + step).collectLines(ListItem.class).get(0);
		}
	}
}

package com.thoughtworks.twist.core.analyzer;

import static org.junit.Assert.assertEquals;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.execution.java.LowerCamelCaseOperation;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.line.Sentence;
import com.thoughtworks.twist.core.parser.ScenarioParser;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ScenarioAnalyzerTest {
	/**
	 * Binds steps as the Java language does: the words lower camel cased, parameters left out.
	 */
	public static final Language LANGUAGE = (Language) Proxy.newProxyInstance(Language.class.getClassLoader(), new Class[] { Language.class },
			new InvocationHandler() {
				// Every method answers with the lower camel case of its first argument. Only
				// methods whose first argument is a Sentence may be called; any other throws
				// ClassCastException.
				public Object invoke(Object proxy, Method method, Object[] args) {
					return ((Sentence) args[0]).transform(new LowerCamelCaseOperation());
				}
			});

	private static Scenario scenario(String text) {
		return new ScenarioParser().parse(text);
	}

	@Test
	public void findsABlockRepeatedInThreeScenariosAndNotABlockFoundOnce() {
		// "open the shop" then "log in as ..." is in all three, with other parameter values that
		// the binding leaves out. The other steps never repeat as the same pair.
		Scenario first = scenario("Shop Workflow:\n# open the shop\n# log in as \"bob\"\n# buy a book\n# pay now");
		Scenario second = scenario("h1. Second\n\nShop Workflow:\n# buy a book\n# open the shop\n# log in as \"ann\"");
		Scenario third = scenario("Shop Workflow:\n# open the shop\n# log in as \"sue\"\n# pay now\n# buy a book");
		final List<Integer> progress = new ArrayList<Integer>();
		ScenarioAnalyzer analyzer = new ScenarioAnalyzer(new ScenarioStepsCache(LANGUAGE));
		analyzer.addScenarioAnalysisListener(new ScenarioAnalysisProgressListener() {
			public void begin(int numberOfScenarios) {
				// The count is stored negated so it stands apart from the done numbers, which
				// count from 1.
				progress.add(-numberOfScenarios);
			}

			public void done(int scenarioNumber) {
				progress.add(scenarioNumber);
			}
		});

		List<Steps> duplicates = analyzer.analyzeDuplicates(new Scenario[] { first, second, third });

		assertEquals(Arrays.asList(-3, 1, 2, 3), progress);
		assertEquals(1, duplicates.size());
		Steps steps = duplicates.get(0);
		// The block's text comes from its first place, so it shows "bob".
		assertEquals("open the shop\nlog in as \"bob\"", steps.toString());
		assertEquals(2, steps.size());
		assertEquals(3, steps.numberOfBlocks());
		List<BlockInScenario> blocks = new ArrayList<BlockInScenario>(steps.scenarioBlocks());
		assertEquals(Arrays.asList(1, 3, 4, 6, 1, 3), Arrays.asList(blocks.get(0).startLine(), blocks.get(0).endLine(),
				blocks.get(1).startLine(), blocks.get(1).endLine(), blocks.get(2).startLine(), blocks.get(2).endLine()));
		assertEquals(second, blocks.get(1).scenario());
		assertEquals(Arrays.asList(second.lines().get(4), second.lines().get(5)), blocks.get(1).linesInScenario());
		assertEquals(1, blocks.get(1).lineCount());
	}

	@Test
	public void reportsALongerRepeatedBlockWithoutTheShorterBlocksInsideIt() {
		Scenario first = scenario("W:\n# a\n# b\n# c\n# d");
		Scenario second = scenario("W:\n# a\n# b\n# c\n\nV:\n# b\n# c");

		List<Steps> duplicates = new ScenarioAnalyzer(new ScenarioStepsCache(LANGUAGE)).analyzeDuplicates(new Scenario[] { first, second });

		assertEquals(2, duplicates.size());
		assertEquals("a\nb\nc", duplicates.get(0).toString());
		assertEquals(2, duplicates.get(0).numberOfBlocks());
		assertEquals("b\nc", duplicates.get(1).toString());
		assertEquals(3, duplicates.get(1).numberOfBlocks());
	}

	@Test
	public void patternSearchFindsTheStepsWithOtherParameterValues() {
		Scenario scenario = scenario("W:\n# log in as \"bob\"\n# pay now\n# log in as \"ann\"\n# pay later\n# log in as \"sue\"\n# pay now");
		List<ListItem> selected = Arrays.asList(scenario.collectLines(ListItem.class).get(0), scenario.collectLines(ListItem.class).get(1));

		Steps found = new ScenarioPatternSearch().inScenarios(selected, Arrays.asList(scenario), LANGUAGE);

		List<BlockInScenario> blocks = new ArrayList<BlockInScenario>(found.scenarioBlocks());
		assertEquals(2, blocks.size());
		assertEquals(Arrays.asList(1, 3, 5, 7), Arrays.asList(blocks.get(0).startLine(), blocks.get(0).endLine(), blocks.get(1).startLine(),
				blocks.get(1).endLine()));
		assertEquals(0, new ScenarioPatternSearch().inScenarios(new ArrayList<ListItem>(), Arrays.asList(scenario), LANGUAGE).numberOfBlocks());
	}
}

package com.thoughtworks.twist.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.core.parser.ScenarioParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Looking across scenarios, and the rules for moving and editing lines and cleaning up markup.
 */
public class ScenariosTest {

	@Test
	public void tagExpressionsSelectScenarios() {
		Scenario smoke = new ScenarioParser().parse("Tags: smoke, login\nLogin Workflow:\n# log in");
		Scenario slow = new ScenarioParser().parse("Tags: smoke, slow\nCart Workflow, Login Workflow:\n# buy");
		Scenarios scenarios = new Scenarios(null, Arrays.asList(smoke, slow, new ScenarioParser().parse("h1. untagged")));
		// Tag names match regardless of case, and the untagged scenario matches neither
		// expression.
		assertEquals(Arrays.asList(smoke), scenarios.scenariosWithTagExpression("SMOKE & !slow"));
		assertEquals(Arrays.asList(smoke, slow), scenarios.scenariosWithTagExpression("login | slow"));
		// A scenario's fixtures keep the order of its workflow line; across scenarios each fixture
		// is listed once, in order of first appearance.
		assertEquals("[Cart Workflow, Login Workflow]", scenarios.getOrderedFixturesListFor(slow).toString());
		assertEquals("[Login Workflow, Cart Workflow]", scenarios.allUniqueFixtures().toString());
		assertEquals("login", Scenarios.stripExtension("login.scn"));
	}

	@Test
	public void stepsMoveOnlyAmongTheStepsOfTheirWorkflow() {
		Scenario concept = new ScenarioParser().parse("Concept: $ log in\nLogin Workflow:\n# one\n# two\n# three");
		// Lines: 0 the concept, 1 the workflow title, 2 to 4 the steps. This is the start of "#
		// two".
		int two = concept.actualOffsetAtActualLine(3);
		assertTrue(concept.canMoveUp(two, 0));
		assertTrue(concept.canMoveDown(two, 0));
		// The first step cannot move above its title, the last cannot move below the end, and the
		// title line is not a step.
		assertFalse(concept.canMoveUp(concept.actualOffsetAtActualLine(2), 0));
		assertFalse(concept.canMoveDown(concept.actualOffsetAtActualLine(4), 0));
		assertFalse(concept.canMoveDown(concept.actualOffsetAtActualLine(1), 0));
		assertTrue(concept.canMoveUp(two, concept.actualOffsetAtActualLine(5 - 1) - two));
		// A negative offset is refused rather than failing.
		assertFalse(concept.canMoveUp(-1, -1));
	}

	@Test
	public void tablesAreEditedOnlyWhole() {
		Scenario scenario = new ScenarioParser().parse("Some text\nDiscount Rules:\n|amount|discount?|\n|100|5|\nmore");
		int table = scenario.visualOffsetAtVisualLine(1);
		int after = scenario.visualOffsetAtVisualLine(4);
		assertTrue(scenario.canEditAt(2, 3, "x"));
		// Typing inside the table is refused, as is a deletion that reaches two characters into
		// it.
		assertFalse(scenario.canEditAt(table + 3, 0, "x"));
		assertFalse(scenario.canEditAt(2, table, ""));
		// Text with no newline would join the title line; "x\n" puts a line of its own before the
		// table.
		assertFalse(scenario.canEditAt(table, 0, "x"));
		assertTrue(scenario.canEditAt(table, 0, "x\n"));
		// This range spans the whole table up to the newline before "more", so removing the table
		// whole is allowed.
		assertTrue(scenario.canEditAt(table, after - 1 - table, ""));
	}

	@Test
	public void repeatedMarkupInCommentsIsTakenOut() {
		Scenario scenario = new ScenarioParser().parse("a *b**c* d\nh1. *x**y*\nLogin Workflow:\n# press **\n_e__f_");
		// Each call takes out one marker. Doubled markers go only in comment lines; headings and
		// steps keep theirs.
		scenario.cleanUpRepeatingMarkup("*");
		scenario.cleanUpRepeatingMarkup("_");
		List<String> lines = new ArrayList<String>();
		for (com.thoughtworks.twist.core.line.Line line : scenario.lines()) {
			lines.add(line.markupText());
		}
		assertEquals("[a *bc* d, h1. *x**y*, Login Workflow:, # press **, _ef_]", lines.toString());
	}
}

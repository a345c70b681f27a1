package com.thoughtworks.twist.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.core.datatable.DefaultParameterLookup;
import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.core.fragments.Tag;
import com.thoughtworks.twist.core.parser.ScenarioParser;

import org.junit.Test;

public class ScenarioEditingTest {
	/**
	 * Edits land in this buffer, so it shows exactly what the scenario writes to its file.
	 */
	private final StringBuilder document = new StringBuilder();

	private final DocumentModifier modifier = new DocumentModifier() {
		public void modify(int actualOffset, int length, String replacementText) {
			document.replace(actualOffset, actualOffset + length, replacementText);
		}
	};

	private Scenario scenario(String text) {
		// The buffer starts as the parsed text, so the offsets the scenario edits at match it.
		document.append(text);
		Scenario scenario = new ScenarioParser().parse(text);
		scenario.setDocumentModifier(modifier);
		return scenario;
	}

	@Test
	public void markingManualAndBackChangesTheTextAsTheToggleExpects() {
		String text = "h1. Login\n\nLogin Workflow:\n# press login";
		Scenario scenario = scenario(text);
		ScenarioModifier toggle = new ScenarioModifier(scenario, modifier);
		toggle.modifyScenario(ScenarioModificationAction.TOGGLE);
		// Toggling on adds a "Type: Manual" line right after the heading.
		assertEquals("h1. Login\nType: Manual\n\nLogin Workflow:\n# press login", document.toString());
		assertEquals(document.toString(), scenario.markedupText());
		assertTrue(scenario.isManual());
		// Parsing the written text again also gives a manual scenario, so file and model agree.
		assertTrue(new ScenarioParser().parse(document.toString()).isManual());
		// The scenario is already manual here; afterwards file and model must still match.
		toggle.modifyScenario(ScenarioModificationAction.MARK_AS_MANUAL);
		assertEquals(document.toString(), scenario.markedupText());
		toggle.modifyScenario(ScenarioModificationAction.TOGGLE);
		assertEquals(text, document.toString());
		assertFalse(scenario.isManual());
		// shouldMarkProblems is always the opposite of isManual.
		assertFalse(scenario.shouldMarkProblems() == scenario.isManual());
	}

	@Test
	public void tagsAndContextsAreWrittenOnTheirLinesAfterTheHeading() {
		Scenario scenario = scenario("h1. Login");
		scenario.addPrecondition(new Precondition("user \"bob\" exists", scenario.getLookup()));
		scenario.addTag(new Tag("smoke"));
		scenario.addTag(new Tag("login"));
		scenario.updateTag(new Tag("smoke"), new Tag("quick"));
		// The tags line comes before the context line even though the tags were added later.
		// updateTag keeps the tag's place in the list.
		assertEquals("h1. Login\nTags: quick, login\nContext: user \"bob\" exists", document.toString());
		assertEquals(2, scenario.preconditionElementStartLineNumber());
		Precondition admin = new Precondition("admin", new DefaultParameterLookup());
		scenario.addPrecondition(admin);
		// Reordering rewrites the context line in the new order.
		scenario.reorderPreconditions(java.util.Arrays.asList(admin, scenario.preconditions().get(0)));
		assertEquals("h1. Login\nTags: quick, login\nContext: admin, user \"bob\" exists", document.toString());
		scenario.removePrecondition(admin);
		scenario.removePrecondition(scenario.preconditions().get(0));
		scenario.removeTag(new Tag("quick"));
		scenario.removeTag(new Tag("login"));
		// Removing the last tag and the last context drops their lines altogether.
		assertEquals("h1. Login", document.toString());
		assertEquals(document.toString(), scenario.markedupText());
	}

	@Test
	public void parametersBecomeDataTableColumnsAndBack() {
		String text = "Context: user \"bob\"\nLogin Workflow:\n# enter \"bob\" and \"bob\"";
		Scenario scenario = scenario(text);
		// Read before the edits, so persist is told how long the text it rewrites was.
		int oldLength = scenario.markupTextLength();
		scenario.addDynamicParameter("bob", "user", scenario.visualOffsetFor(scenario.text().indexOf("enter")));
		scenario.renameDynamicParameter("user", "name");
		scenario.persist(oldLength);
		// Both "bob" values in the step become the renamed parameter, while the context's "bob"
		// stays as it was.
		assertEquals("Context: user \"bob\"\nLogin Workflow:\n# enter <name> and <name>", document.toString());
		scenario.addDynamicParameter("bob", "who", scenario.visualOffsetFor(3));
		scenario.updateParamInScenarioWithDefaultValue("name", "amy");
		oldLength = document.length();
		scenario.persist(oldLength);
		// Filling in a default turns the step's parameter back into plain "amy" values, while the
		// context keeps <who>.
		assertEquals("Context: user <who>\nLogin Workflow:\n# enter \"amy\" and \"amy\"", document.toString());
		scenario.lineChanged(2, "# press login", 0);
		// The "# " markup is hidden from the visual line but kept in the file.
		assertEquals("press login", scenario.visualTextAtVisualLine(2));
		assertEquals("# press login", document.substring(document.lastIndexOf("\n") + 1));
		// Copying gives markup text across lines, "# " included.
		assertEquals("<who>\nLogin Workflow:\n# press", scenario.copySelection(scenario.text().indexOf("<who>"), scenario.text().indexOf(" login")
				- scenario.text().indexOf("<who>")));
	}
}

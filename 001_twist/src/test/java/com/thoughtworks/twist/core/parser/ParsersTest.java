package com.thoughtworks.twist.core.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.fragments.Attribute;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.fragments.Word;
import com.thoughtworks.twist.core.line.CommentedListItem;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.utils.CommentListItemTransformation;
import com.thoughtworks.twist.core.utils.CommentStrategy;
import com.thoughtworks.twist.core.utils.UncommentStrategy;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class ParsersTest {

	@Test
	public void disabledStepRoundTripsThroughCommentAndUncomment() {
		String text = "Login Workflow:\n# enter \"bob\"\n# press login\nnotes";
		Scenario scenario = new ScenarioParser().parse(text);
		int from = text.indexOf("bob");
		// The range runs from "bob" (offset 25) into "notes" (offset 44): 44 + 2 - 25 = 21
		// characters. It covers both steps and part of a plain line, which stays uncommented.
		int length = text.indexOf("notes") + 2 - from;
		// The result starts at the first step, so the workflow heading is added back before
		// parsing.
		String commented = new CommentListItemTransformation(scenario, from, length, new CommentStrategy()).transform("");
		assertEquals("//# enter \"bob\"\n//# press login\nnotes", commented);
		Scenario disabled = new ScenarioParser().parse("Login Workflow:\n" + commented);
		assertTrue(disabled.collectLines(ListItem.class).get(1) instanceof CommentedListItem);
		// A disabled step still shows its text without the "//".
		assertEquals("press login", disabled.visualTextAtVisualLine(2));
		// Commenting again changes nothing; uncommenting gives the original back.
		assertEquals(commented, new CommentListItemTransformation(disabled, from + 2, length, new CommentStrategy()).transform(""));
		assertEquals(text.substring(text.indexOf("#")), new CommentListItemTransformation(disabled, from + 2, length, new UncommentStrategy())
				.transform(""));
	}

	@Test
	public void namesAndStepsParseIntoTheirFragments() {
		assertEquals(2, new CommentParser().parse("*bold* text").collect(Attribute.class).size());
		assertEquals(Arrays.asList("Login", "Workflow"), new WorkflowTitleLineParser().parse(" Login Workflow: ").collectText(Word.class));
		assertEquals("discount", new TextToFieldParser().parse("discount").text());
		assertEquals(Arrays.asList("bob", "city"), new SimpleListItemParser().parseSimpleListItem("# enter \"bob\" in <city>").collectText(
				Parameter.class));
		assertEquals("enter \"bob\"", new ListItemValidationParser().parse(" enter \"bob\" ").text());
		assertEquals("\"x\"", new WorkflowNameParser().parse("\"x\"").text());
		// A trailing colon stays part of a step and does not make it a workflow title.
		assertEquals("check totals:", new ScenarioParser().parse("# check totals:").collectLines(ListItem.class).get(0).text());
	}

	@Test
	public void conceptFileParses() throws Exception {
		File file = File.createTempFile("login", ".cpt");
		file.deleteOnExit();
		Files.write(file.toPath(), "Concept: $ log in as <user>\n\nLogin Workflow:\n# enter <user>\n# press login".getBytes());
		ConceptParser parser = ConceptParser.ConceptParserFactory.getConceptParserFor(file);
		assertTrue(parser.isValid());
		// Lines count from zero: concept 0, blank 1, workflow 2.
		assertEquals(2, parser.getLineNumberOfWorkflow());
		// A <user> column shows as the quoted value "user".
		assertEquals("log in as \"user\"", parser.conceptInMetadata().text());
		// A concept file may hold only one workflow and no table.
		assertFalse(ConceptParser.ConceptParserFactory.getConceptParser("Concept: $ a\nA:\n# b\nB:\n# c").isValid());
		assertFalse(ConceptParser.ConceptParserFactory.getConceptParser("Concept: $ a\nA:\n# b\nRules:\n|x|\n|1|").isValid());
	}
}

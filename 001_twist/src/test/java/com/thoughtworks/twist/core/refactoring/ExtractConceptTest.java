package com.thoughtworks.twist.core.refactoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.core.ExtractConceptCreator;
import com.thoughtworks.twist.core.ExtractedConceptCoreProvider;
import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.line.ExtractedListItem;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.parser.ScenarioParser;
import com.thoughtworks.twist.core.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.ltk.core.refactoring.Change;
import org.junit.Test;

public class ExtractConceptTest {

	@Test
	public void extractingTwoStepsIntoAConceptAndInliningItGivesTheOriginalText() throws IOException {
		File project = Files.createTempDirectory("project").toFile();
		final File concepts = new File(project, "ExtractedConcepts");
		concepts.mkdirs();
		File file = new File(project, "scenarios/login.scn");
		String text = "Login Workflow:\n# enter user \"bob\" and password <pwd>\n# press login\n# verify greeting";
		FileUtils.mkdirs(file.getParentFile());
		FileUtils.writeFile(text, file);
		Scenario scenario = new ScenarioParser().parse(file);
		// Only the first two steps are extracted; "verify greeting" stays in the scenario.
		List<ListItem> steps = scenario.collectLines(ListItem.class).subList(0, 2);

		scenario.createConcept(new ExtractConceptCreator() {
			public void handleFileFor(ExtractedListItem concept) {
				try {
					FileUtils.writeFile(concept.fileText(), new File(concepts, "loginAs.cpt"));
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}

			// Only handleFileFor is used on this path; a call to either change method would throw
			// and fail the test.
			public Change fileCreationChange() {
				throw new UnsupportedOperationException();
			}

			public Change fileDeletionChange() {
				throw new UnsupportedOperationException();
			}
		}, text.indexOf("bob"), steps, "login as \"bob\" with <pwd>", null);
		// The static "bob" becomes a <bob> parameter in the concept, and <pwd> stays a column.
		assertEquals("Concept: $ login as <bob> with <pwd>\nLogin Workflow:\n# enter user <bob> and password <pwd>\n# press login",
				FileUtils.readText(new File(concepts, "loginAs.cpt")));

		String conceptStep = "$ " + new ConceptFactory("login as \"bob\" with <pwd>", steps, null).conceptFor(steps);
		int start = text.indexOf("#");
		int end = text.indexOf("\n# verify");
		ExtractedConceptCoreProvider provider = new ExtractedConceptCoreProvider(file);
		// The range covers both extracted steps and stops before the newline of "verify greeting".
		scenario.replaceMarkupTextRange(start, end - start, conceptStep, provider);
		assertEquals("Login Workflow:\n$ login as \"bob\" with <pwd>\n# verify greeting", scenario.markedupText());
		// A concept matches any values passed in its parameter positions.
		assertTrue(provider.conceptExists("$ login as \"someone\" with \"x\""));
		assertFalse(provider.conceptExists("$ logout"));

		ExtractedListItem concept = scenario.conceptAt(start);
		assertEquals(2, concept.extractedSteps().size());
		// Inside the extracted steps, <pwd> has no row value, so it shows as "pwd".
		assertEquals("enter user \"bob\" and password \"pwd\"", concept.extractedSteps().get(0).text());
		// Inlining puts "bob" back as a static value, which gives the original text unchanged.
		scenario.replaceMarkupTextRange(start, conceptStep.length(), concept.expandedText(), provider);
		assertEquals(text, scenario.markedupText());

		// Another use passes its own values; a rename keeps the parameter names of the file.
		ExtractedListItem alice = new ExtractedListItem("$ login as \"alice\" with \"secret\"");
		alice.resolveSteps(provider, "\n");
		assertEquals("# enter user \"alice\" and password \"secret\"\n# press login", alice.expandedText());
		// Parameters are matched by value, so "secret" keeps <pwd> and "alice" keeps <bob> even
		// though their order changed.
		assertEquals("Concept: $ sign in <pwd> as <bob>\nLogin Workflow:\n# enter user <bob> and password <pwd>\n# press login",
				alice.renameConcept("sign in \"secret\" as \"alice\"").fileText());
	}
}

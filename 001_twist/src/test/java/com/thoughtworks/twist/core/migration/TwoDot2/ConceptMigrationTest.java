package com.thoughtworks.twist.core.migration.TwoDot2;

import static org.junit.Assert.assertEquals;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.execution.fixtures.CamelCaseLanguage;
import com.thoughtworks.twist.core.parser.ScenarioParser;
import com.thoughtworks.twist.core.utils.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class ConceptMigrationTest {

	@Test
	public void columnsAConceptUsesBecomeItsParametersAndItsUsesPassThemOn() throws Exception {
		File dir = Files.createTempDirectory("concepts").toFile();
		File concept = write(dir, "search.cpt", "Concept: $ search the shop\nShop Workflow:\n# search for <product> in <city>\n# check <product>");
		File declared = write(dir, "login.cpt", "Concept: $ log in as <user>\nLogin Workflow:\n# enter <user>");
		File scenario = write(dir, "buy.scn", "Buy Workflow:\n$ search the shop\n# pay\n$ log in as \"bob\"\n$ search the shop \"x\"");
		new ConceptMigration(Arrays.asList(concept, declared), Arrays.asList(new ScenarioParser().parse(scenario)),
				new RuntimeLanguage<Object>(new CamelCaseLanguage(), null, null, null)).migrate();
		assertEquals("Concept: $ search the shop <product> <city>\nShop Workflow:\n# search for <product> in <city>\n# check <product>",
				FileUtils.readText(concept));
		assertEquals("Concept: $ log in as <user>\nLogin Workflow:\n# enter <user>", FileUtils.readText(declared));
		assertEquals("Buy Workflow:\n$ search the shop <product> <city>\n# pay\n$ log in as \"bob\"\n$ search the shop \"x\"",
				FileUtils.readText(scenario));
	}

	private static File write(File dir, String name, String text) throws Exception {
		File file = new File(dir, name);
		FileUtils.writeFile(text, file);
		return file;
	}
}

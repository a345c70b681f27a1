package com.thoughtworks.twist.core.migration;

import static org.junit.Assert.assertEquals;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.execution.fixtures.CamelCaseLanguage;
import com.thoughtworks.twist.core.migration.TwoDot2.ConceptMigration;
import com.thoughtworks.twist.core.parser.ScenarioParser;
import com.thoughtworks.twist.core.utils.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class ConceptMigrationTest {

	@Test
	public void conceptsDeclareTheColumnsTheirStepsUseAndTheirCallersPassThem() throws Exception {
		File project = Files.createTempDirectory("project").toFile();
		// The trailing space after "log in" does not show up in the migrated header. The static
		// "x" declares no column.
		File login = write(project, "logIn.cpt", "Concept: $ log in \nLogin Workflow:\n# enter user <user> and \"x\"\n# enter password <pwd>");
		File shop = write(project, "shop.cpt", "Concept: $ shop\nShop Workflow:\n$ log in\n# buy <item>");
		// This concept already declares the only column it uses, so it stays unchanged.
		File done = write(project, "logOut.cpt", "Concept: $ log out as <user>\nW:\n# leave <user>");
		File scenario = write(project, "buy.scn", "Buy Workflow:\n$ shop\n$ log in\n# open");
		String untouched = "Other Workflow:\n$ log out as <user>";
		File other = write(project, "other.scn", untouched);

		// Columns are declared in the order they first appear. So "shop" lists <user> and <pwd>
		// from "log in" before its own <item>.
		new ConceptMigration(Arrays.asList(login, shop, done), Arrays.asList(parse(scenario), parse(other)),
				new RuntimeLanguage(new CamelCaseLanguage(), null, null, null)).migrate();

		assertEquals("Concept: $ log in <user> <pwd>\nLogin Workflow:\n# enter user <user> and \"x\"\n# enter password <pwd>",
				FileUtils.readText(login));
		// A concept that calls one passes the columns on, so it declares them too.
		assertEquals("Concept: $ shop <user> <pwd> <item>\nShop Workflow:\n$ log in <user> <pwd>\n# buy <item>", FileUtils.readText(shop));
		// Callers in scenarios are rewritten to pass the new columns.
		assertEquals("Buy Workflow:\n$ shop <user> <pwd> <item>\n$ log in <user> <pwd>\n# open", FileUtils.readText(scenario));
		assertEquals(untouched, FileUtils.readText(other));
		assertEquals("Concept: $ log out as <user>\nW:\n# leave <user>", FileUtils.readText(done));
	}

	private static Scenario parse(File file) {
		return new ScenarioParser().parse(file);
	}

	private static File write(File folder, String name, String text) throws Exception {
		File file = new File(folder, name);
		FileUtils.writeFile(text, file);
		return file;
	}
}

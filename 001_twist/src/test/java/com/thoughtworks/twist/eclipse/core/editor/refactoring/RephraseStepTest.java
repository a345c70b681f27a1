package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.line.SimpleListItem;
import com.thoughtworks.twist.core.parser.ScenarioParser;
import com.thoughtworks.twist.core.refactoring.ParameterInformation;
import com.thoughtworks.twist.core.refactoring.ParametersForRephrase;
import com.thoughtworks.twist.core.refactoring.RenameAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jdt.internal.corext.refactoring.ParameterInfo;
import org.junit.Test;

@SuppressWarnings("restriction")
public class RephraseStepTest {

	@Test
	public void rephrasingWithAParameterAddedRemovedAndMovedRewritesEveryUseAndTheMethod() {
		String oldStep = "create user \"bob\" aged \"30\" as \"admin\"";
		String newStep = "make \"admin\" user \"bob\" in \"Pune\"";
		ParameterComparison old = new ParameterComparison(new SimpleListItem(oldStep).parameters());
		ParameterComparison changed = new ParameterComparison(new SimpleListItem(newStep).parameters());
		List<ParameterInformation> infos = old.parameterInformations(changed);
		ParametersForRephrase rephrase = new ParametersForRephrase(newStep, old.parameterOrderChange(changed), infos, 3);
		// Each new position names the old position it takes: "admin" was 2, "bob" was 0, and -1
		// marks the new "Pune".
		assertEquals(Arrays.asList(2, 0, -1), old.parameterOrderChange(changed));
		assertEquals(Arrays.<ParameterInformation> asList(new ExistingParameterInformation("admin", 2, 0), new ExistingParameterInformation("bob", 0, 1),
				new AddedParameterInformation("Pune", 2), new RemovedParameterInformation("30", 1)), infos);

		// Each use keeps its own values, and a data table column stays one.
		String text = "Users:\n# create user \"alice\" aged \"40\" as <role>\n# create user \"bob\" aged \"30\" as \"admin\"";
		Scenario scenario = new ScenarioParser().parse(text);
		final List<String> edits = new ArrayList<String>();
		RenameAction action = new RenameAction() {
			public void rename(int actualOffset, int length, String oldName, String newName) {
				edits.add(actualOffset + "," + length + ":" + oldName + " -> " + newName);
			}
		};
		int second = text.lastIndexOf("#");
		scenario.rename(text.indexOf("alice"), action, null, rephrase);
		// Renaming works from any offset inside the step, and each edit starts just after "# ".
		scenario.rename(second + 3, action, null, rephrase);
		String first = "create user \"alice\" aged \"40\" as <role>";
		assertEquals(Arrays.asList((text.indexOf("#") + 2) + "," + first.length() + ":" + first + " -> make <role> user \"alice\" in \"Pune\"",
				(second + 2) + "," + oldStep.length() + ":" + oldStep + " -> make \"admin\" user \"bob\" in \"Pune\""), edits);

		// The method's parameters: the moved one first, the kept one, a new String, and the removed
		// one marked as deleted.
		List<ParameterInfo> method = new ArrayList<ParameterInfo>(Arrays.asList(new ParameterInfo("String", "name", 0), new ParameterInfo("int", "age", 1),
				new ParameterInfo("String", "role", 2)));
		DefaultParameterInfos parameterInfos = new DefaultParameterInfos(method);
		for (ParameterInformation info : rephrase.parameterInfos()) {
			info.updateParameterInfo(parameterInfos);
		}
		// The method gains "Pune" as a new String parameter that defaults to its quoted value. The
		// removed "age" stays in the list, marked deleted, after the others.
		assertEquals(4, method.size());
		assertEquals("role", method.get(0).getOldName());
		assertEquals("name", method.get(1).getOldName());
		assertTrue(method.get(2).isAdded());
		assertEquals("string1", method.get(2).getNewName());
		assertEquals("\"Pune\"", method.get(2).getDefaultValue());
		assertTrue(method.get(3).isDeleted());
		assertEquals("age", method.get(3).getOldName());
	}
}

package com.thoughtworks.twist.eclipse.core.table.wizards.rename;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.core.elements.Table;
import com.thoughtworks.twist.eclipse.core.Presentation;
import com.thoughtworks.twist.eclipse.core.ScenariosModel;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.code.generation.FixtureGenerator;
import com.thoughtworks.twist.eclipse.ui.editor.ScenarioEditor;
import com.thoughtworks.twist.tests.Workbench;

import java.util.List;

import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.junit.Test;

public class RenameTableTest {

	// T4: rename a rules table and a column, then undo
	@Test
	public void t4RenamingATableAndAColumnRewritesEveryTableAndUndoBringsThemBack() throws Exception {
		IProject project = Workbench.twistProject("rename-table");
		try {
			Workbench.write(project, "src/Shop.java", "public class Shop {\n\tpublic void payNow() {\n\t}\n}\n");
			// setAmount and discount() bind the table's "amount" and "discount?" columns.
			IFile rules = Workbench.write(project, "src/DiscountRules.java", "public class DiscountRules {\n\tpublic void setAmount(String amount) {\n\t}\n\n"
					+ "\tpublic String discount() {\n\t\treturn \"\";\n\t}\n}\n");
			String first = "Shop:\n# pay now\n\nDiscount Rules:\n|amount|discount?|\n|100|5|\n";
			// b.scn is never opened in an editor, yet the rename must rewrite it too.
			String second = "Discount Rules:\n|amount|discount?|\n|200|10|\n";
			IFile a = Workbench.write(project, "scenarios/a.scn", first);
			IFile b = Workbench.write(project, "scenarios/b.scn", second);
			Workbench.build(project);
			ScenarioEditor editor = (ScenarioEditor) Workbench.open(a);
			IDocument document = editor.getTextViewer().getDocument();

			// What the Rename Table wizard's finish does with the new name and the renamed column.
			ScenariosModel model = new ScenariosModel(project, TwistCorePlugin.getDefault().runtimeLanguageFor(project));
			Table table = editor.getScenario().collect(Table.class).get(0);
			List<RenameColumn> columns = new RenameTableMediator(table, model).getColumnsAfterRename();
			// Column 0 is "amount". The expected files below replace it with "total".
			columns.get(0).reName("total");
			// A no-op presentation, because no editor redraw is checked here.
			new FixtureGenerator(model).renameTable(table, columns, document, "Price Rules", new Presentation() {
				public void refreshPresentation() {
				}
			});
			// Rebuilding refreshes the problem markers counted below.
			Workbench.build(project);
			assertEquals(first.replace("Discount", "Price").replace("amount", "total"), Workbench.read(a));
			assertEquals(second.replace("Discount", "Price").replace("amount", "total"), Workbench.read(b));
			assertTrue(project.getFile("src/PriceRules.java").exists());
			// No problem markers means every renamed table still binds to a fixture.
			assertEquals(0, project.getFolder("scenarios").findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE).length);

			// Undo in the document's context must revert both scenario files and the fixture in
			// one step.
			OperationHistoryFactory.getOperationHistory().undo(new ObjectUndoContext(document), null, null);
			Workbench.build(project);
			assertEquals(first, Workbench.read(a));
			assertEquals(second, Workbench.read(b));
			// The original fixture is back, with its setAmount method.
			assertTrue(Workbench.read(rules).contains("setAmount"));
			assertEquals(0, project.getFolder("scenarios").findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE).length);
		} finally {
			Workbench.delete(project);
		}
	}
}

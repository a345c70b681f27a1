package com.thoughtworks.twist.eclipse.core.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.eclipse.core.editor.table.RulesTable;
import com.thoughtworks.twist.eclipse.ui.editor.ScenarioEditor;
import com.thoughtworks.twist.tests.Workbench;

import java.lang.reflect.Field;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Business-rules tables in the scenario editor: its wizards and the embedded table's own menu. */
public class RulesTableTest {

	private static IProject project;
	private IFile file;
	private ScenarioEditor editor;

	@BeforeClass
	public static void createProject() throws Exception {
		project = Workbench.twistProject("rules-tables");
		Workbench.write(project, "src/DiscountRules.java", "public class DiscountRules {\n\tpublic void setAmount(String amount) {}\n\tpublic String discount() { return \"10\"; }\n}\n");
		Workbench.build(project);
	}

	@AfterClass
	public static void deleteProject() throws Exception {
		Workbench.delete(project);
	}

	@Before
	public void openScenario() throws Exception {
		file = Workbench.write(project, "scenarios/discounts.scn", "h1. Discounts\n\nDiscount Rules:\n|amount|discount?|\n|100|10|\n\n\n");
		editor = (ScenarioEditor) Workbench.open(file);
		Workbench.page().activate(editor);
	}

	@After
	public void closeEditors() {
		Workbench.page().closeAllEditors(false);
	}

	// T1: the new-table wizard writes the table on the empty line and generates its fixture
	@Test
	public void aNewTableIsWrittenWithItsColumnAndItsFixtureGenerated() throws Exception {
		editor.selectAndReveal(document().getLineOffset(6), 0);
		answer(shell -> {
			Workbench.find(shell, Text.class).get(0).setText("Shipping Rules");
			press(shell, "&Add Column");
		});
		editor.getAction("com.thoughtworks.twist.eclipse.ui.insertNewColumnBindingAction").run();
		Workbench.waitForJobs();
		assertTrue(document().get().endsWith("\nShipping Rules:\n|New Column|\n||\n"));
		assertTrue(Workbench.read(project.getFile("src/ShippingRules.java")).contains("class ShippingRules"));
	}

	// T2: the reuse wizard writes a table of an existing fixture with the chosen columns
	@Test
	public void anExistingTableIsReusedWithItsColumns() throws Exception {
		editor.selectAndReveal(document().getLineOffset(6), 0);
		answer(shell -> {
			Combo tables = Workbench.find(shell, Combo.class).get(0);
			tables.select(tables.indexOf("Discount Rules"));
			tables.notifyListeners(SWT.Selection, new Event());
			for (Table available : Workbench.find(shell, Table.class))
				for (int column = 0; column < available.getItemCount(); column++) {
					available.setSelection(column);
					available.notifyListeners(SWT.Selection, new Event());
					press(shell, ">>");
				}
		});
		editor.getAction("com.thoughtworks.twist.eclipse.ui.insertExistingColumnBindingAction").run();
		assertTrue(document().get(), document().get().contains("|100|10|\n\nDiscount Rules:\n|amount|discount?|\n|||\n"));
	}

	// T3: Modify Columns of the table's menu reorders its columns with their cells
	@Test
	public void modifyColumnsReordersTheColumnsAndTheirCells() throws Exception {
		answer(shell -> {
			Table columns = Workbench.find(shell, Table.class).get(1);
			columns.setSelection(1);
			columns.notifyListeners(SWT.Selection, new Event());
			press(shell, "&Up");
		});
		Workbench.menu(rulesTable().getTable(), "Modify Columns...");
		assertTrue(document().get(), document().get().contains("Discount Rules:\n|discount?|amount|\n|10|100|\n"));
	}

	// T5: the embedded table adds a row from its menu and writes an edited cell back to the scenario
	@Test
	public void theEmbeddedTableAddsARowAndWritesAnEditedCell() throws Exception {
		Workbench.menu(rulesTable().getTable(), "Add Row");
		assertTrue(document().get().contains("|100|10|\n|||\n"));
		TableViewer viewer = viewer();
		viewer.getCellModifier().modify(rulesTable().getTable().getItem(0), (String) viewer.getColumnProperties()[0], "200");
		assertTrue(document().get(), document().get().contains("|amount|discount?|\n|200|10|\n"));
	}

	// T5: a table wider than the editor is clipped and scrolls sideways; a narrow one does not
	@Test
	public void onlyATableWiderThanTheEditorScrollsSideways() throws Exception {
		Workbench.spin(300);
		assertFalse(rulesTable().getTable().getHorizontalBar().getVisible());
		IFile wide = Workbench.write(project, "scenarios/wide.scn", "h1. Discounts\n\nDiscount Rules:\n|amount|discount?|\n|" + "1".repeat(400) + "|10|\n\n\n");
		editor = (ScenarioEditor) Workbench.open(wide);
		Workbench.spin(300);
		assertTrue(rulesTable().getTable().getHorizontalBar().getVisible());
	}

	/** Answers, once it opens, the wizard dialog that the next call opens, and finishes it. */
	private static void answer(Consumer<Shell> answer) {
		Display display = Display.getCurrent();
		display.asyncExec(() -> {
			for (Shell shell : display.getShells())
				if (shell.getData() instanceof WizardDialog) {
					answer.accept(shell);
					Workbench.spin(100);
					press(shell, "&Finish");
				}
		});
	}

	private static void press(Shell shell, String text) {
		for (Button button : Workbench.find(shell, Button.class))
			if (text.equals(button.getText())) {
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		throw new AssertionError("no button " + text);
	}


	private RulesTable rulesTable() {
		return editor.getTextViewer().getEclipseTablesModel().scenarioTables.get(0);
	}

	private TableViewer viewer() throws Exception {
		Field viewer = RulesTable.class.getDeclaredField("tableViewer");
		viewer.setAccessible(true);
		return (TableViewer) viewer.get(rulesTable());
	}

	private IDocument document() {
		return editor.getTextViewer().getDocument();
	}
}

package com.thoughtworks.twist.eclipse.ui.datatable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.eclipse.core.editor.PluginRegistry;
import com.thoughtworks.twist.eclipse.ui.editor.ScenarioEditor;
import com.thoughtworks.twist.tests.Workbench;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.internal.WorkbenchPartReference;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Data tables of data-driven scenarios: made from the editor's parameters, grown by one, edited in the editor. */
public class DataTableTest {

	private static IProject project;
	private ScenarioEditor editor;

	@BeforeClass
	public static void createProject() throws Exception {
		project = Workbench.twistProject("data-tables");
	}

	@AfterClass
	public static void deleteProject() throws Exception {
		Workbench.delete(project);
	}

	@After
	public void closeEditors() {
		Workbench.page().closeAllEditors(false);
	}

	// D1: Create Data Table, all values populated, then OK in the Parameter Table view
	@Test
	public void theParametersBecomeTheColumnsOfANewDataTable() throws Exception {
		IFile file = open("create", "h1. Login\n\nLogin Workflow:\n# enter user \"bob\" and password \"secret\"\n", null);
		answer("Data Table Creation", shell -> {});
		execute("com.thoughtworks.twist.eclipse.ui.insertNewDataTableBindingAction");
		// the view's own controls: other views of the window may hold tables too
		press((Composite) ((WorkbenchPartReference) Workbench.page().findViewReference(ParameterTableView.VIEW_ID)).getPane().getControl(), "&OK");
		Workbench.spin(300);
		assertTrue(editor.getTextViewer().getDocument().get().endsWith("# enter user <Param0> and password <Param1>\n"));
		assertEquals("Param0,Param1\nbob,secret\n", Workbench.read(project.getFile("scenarios/create.scn.csv")));
	}

	// D1: the parameters selected in the Parameter Table view are marked in the context too
	@Test
	public void theContextsSelectedParametersAreMarked() throws Exception {
		open("context", "h1. Login\n\nContext: user \"bob\" with role \"admin\"\n\nLogin Workflow:\n# press login\n", null);
		answer("Data Table Creation", shell -> {});
		execute("com.thoughtworks.twist.eclipse.ui.insertNewDataTableBindingAction");
		Table parameters = Workbench.find((Composite) ((WorkbenchPartReference) Workbench.page().findViewReference(ParameterTableView.VIEW_ID)).getPane().getControl(), Table.class).get(0);
		parameters.selectAll();
		parameters.notifyListeners(SWT.Selection, new Event());
		StyledText context = null;
		for (StyledText text : Workbench.find(editor.getTextViewer().getTextWidget().getShell(), StyledText.class))
			if (text.getText().contains("admin") && text != editor.getTextViewer().getTextWidget())
				context = text;
		for (String value : new String[] { "bob", "admin" })
			assertEquals(value, PluginRegistry.getColor("CLICKED_PARAMETER_FOREGROUND"), context.getStyleRangeAtOffset(context.getText().indexOf(value)).foreground);
	}

	// D2: Add Parameter to Data Table turns a step's value into a new column
	@Test
	public void aStepsValueBecomesANewColumn() throws Exception {
		open("add", "h1. Login\n\nLogin Workflow:\n# enter user <user>\n# press \"login\"\n", "user\nbob\n");
		editor.selectAndReveal(editor.getTextViewer().getDocument().get().indexOf("login\"") + 1, 0);
		answer("Add Parameter to Data Table", shell -> Workbench.find(shell, Combo.class).get(0).setText("button"));
		execute("com.thoughtworks.twist.eclipse.ui.addParameterToDataTableAction");
		assertTrue(editor.getTextViewer().getDocument().get().endsWith("# press <button>\n"));
		assertEquals("user,button\nbob,login\n", Workbench.read(project.getFile("scenarios/add.scn.csv")));
	}

	// D3: the editor's data table inserts a row, selects all rows and deletes one
	@Test
	public void theEditorsDataTableInsertsSelectsAndDeletesRows() throws Exception {
		open("edit", "h1. Login\n\nLogin Workflow:\n# enter user <user>\n", "user\nbob\n");
		Table table = null;
		for (Table candidate : Workbench.find(editor.getTextViewer().getTextWidget().getShell(), Table.class))
			if (candidate.getMenu() != null && candidate.getColumnCount() > 0 && candidate.getItemCount() == 1)
				table = candidate;
		IFile data = project.getFile("scenarios/edit.scn.csv");
		Workbench.menu(table, "Insert Row");
		assertEquals("user\n\nbob\n", Workbench.read(data));
		Workbench.menu(table, "Select All Rows");
		assertEquals(Arrays.asList("true:", "true:bob"), rows(table));
		table.setSelection(0);
		Workbench.menu(table, "Delete Row");
		assertEquals(Arrays.asList("true:bob"), rows(table));
		assertEquals("user\nbob\n", Workbench.read(data));
	}

	/** Each row as whether it is selected to run, then its value. */
	private static List<String> rows(Table table) {
		List<String> rows = new ArrayList<String>();
		for (TableItem item : table.getItems())
			rows.add(item.getChecked() + ":" + item.getText(1));
		return rows;
	}

	private IFile open(String name, String text, String table) throws Exception {
		if (table != null)
			Workbench.write(project, "scenarios/" + name + ".scn.csv", table);
		IFile file = Workbench.write(project, "scenarios/" + name + ".scn", text);
		editor = (ScenarioEditor) Workbench.open(file);
		Workbench.page().activate(editor);
		return file;
	}

	private void execute(String command) throws Exception {
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(command, null);
		Workbench.spin(300);
	}

	/** Answers the dialog of the title once the next call opens it, and presses its OK. */
	private static void answer(String title, java.util.function.Consumer<Shell> answer) {
		Display display = Display.getCurrent();
		display.asyncExec(() -> {
			for (Shell shell : display.getShells())
				if (title.equals(shell.getText())) {
					answer.accept(shell);
					press(shell, "&OK");
				}
		});
	}

	private static void press(Composite parent, String text) {
		for (Button button : Workbench.find(parent, Button.class))
			if (text.equals(button.getText()) && button.isEnabled()) {
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		throw new AssertionError("no button " + text);
	}

}

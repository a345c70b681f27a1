package com.thoughtworks.twist.eclipse.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.core.fragments.Tag;
import com.thoughtworks.twist.eclipse.ui.editor.concept.ConceptEditor;
import com.thoughtworks.twist.eclipse.ui.editor.header.widgets.tags.TagActionFactory;
import com.thoughtworks.twist.tests.Workbench;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Edits made through the editors' widgets, checked by the text that reaches the file and what a
 * reopened editor shows.
 */
public class ScenarioEditorTest {

	/**
	 * One project serves every test in the class, so each test writes a file of its own name.
	 */
	private static IProject project;

	@BeforeClass
	public static void createProject() throws Exception {
		project = Workbench.twistProject("scenario-editor-test");
	}

	@AfterClass
	public static void deleteProject() throws Exception {
		Workbench.delete(project);
	}

	@Test // E1: a comment, a step and a table cell typed into the scenario editor, saved with Ctrl+S
	public void e1TypedTextIsSavedAsTyped() throws Exception {
		IFile file = Workbench.write(project, "scenarios/order.scn",
				"Notes here.\n\nOrder Workflow:\n# order \"tea\"\n\nDiscount Rules:\n|amount|discount?|\n|100|5|\n");
		ScenarioEditor editor = (ScenarioEditor) Workbench.open(file);
		StyledText text = editor.getTextViewer().getTextWidget();
		typeAfter(text, "Notes here.", " Done.");
		// The first keystroke alone must mark the editor dirty, before any other edit.
		assertTrue("dirty", editor.isDirty());
		// "\r" is Enter: the new line comes out as "# pay now", so the editor supplies the step
		// marker.
		typeAfter(text, "order \"tea\"", "\rpay now");
		Table table = Workbench.find(text, Table.class).get(0);
		// Row 0, column 1 is the discount cell of the first data row, the "5" that becomes "7".
		Rectangle cell = table.getItem(0).getBounds(1);
		Event click = new Event();
		// Two pixels in from the corner keeps the click inside the cell rather than on its border.
		click.x = cell.x + 2;
		click.y = cell.y + 2;
		click.button = 1;
		click.count = 2;
		table.notifyListeners(SWT.MouseDoubleClick, click);
		// Only the visible Text is the cell editor the double click opened.
		Text cellEditor = Workbench.find(table, Text.class).stream().filter(Control::isVisible).findFirst().get();
		cellEditor.setText("7");
		// DefaultSelection commits the value as Enter would. Without it the "7" never reaches the
		// document.
		cellEditor.notifyListeners(SWT.DefaultSelection, new Event());
		// Gives the committed cell time to reach the document before the save.
		Workbench.spin(200);
		String typed = "Notes here. Done.\n\nOrder Workflow:\n# order \"tea\"\n# pay now\n\nDiscount Rules:\n|amount|discount?|\n|100|7|\n";
		assertEquals(typed, saved(editor, file));
		editor = (ScenarioEditor) Workbench.open(file);
		assertEquals(typed, editor.getTextViewer().getDocument().get());
		assertTrue(editor.getTextViewer().getTextWidget().getText().contains("Notes here. Done."));
		// Closes without prompting, so the next test starts with no editors open.
		Workbench.page().closeAllEditors(false);
	}

	@Test // E2: a step typed into the concept editor, saved with Ctrl+S
	public void e2TypedStepIsSavedAsTyped() throws Exception {
		IFile file = Workbench.write(project, "ExtractedConcepts/pay.cpt", "Concept: $ pay for order\n\nPay Workflow:\n# enter card\n");
		ConceptEditor editor = (ConceptEditor) Workbench.open(file);
		StyledText text = editor.getTextViewer().getTextWidget();
		typeAfter(text, "enter card", " details\rconfirm");
		assertTrue("dirty", editor.isDirty());
		String typed = "Concept: $ pay for order\n\nPay Workflow:\n# enter card details\n# confirm\n";
		assertEquals(typed, saved(editor, file));
		editor = (ConceptEditor) Workbench.open(file);
		assertEquals(typed, editor.getTextViewer().getDocument().get());
		Workbench.page().closeAllEditors(false);
		// A concept with a second workflow is not saved, and the close that would save it is called off.
		editor = (ConceptEditor) Workbench.open(Workbench.write(project, "ExtractedConcepts/refund.cpt",
				"Concept: $ give money back\n\nRefund Workflow:\n# refund\n\nPay Workflow:\n# pay\n"));
		typeAfter(editor.getTextViewer().getTextWidget(), "refund", " all");
		NullProgressMonitor save = new NullProgressMonitor();
		editor.doSave(save);
		// A concept with two workflows must leave the monitor cancelled and the editor still
		// dirty.
		assertTrue(save.isCanceled() && editor.isDirty());
		Workbench.page().closeAllEditors(false);
	}

	@Test // E11: a context renamed in the editor header
	public void e11ContextTypedInTheHeaderIsSavedWhole() throws Exception {
		IFile file = Workbench.write(project, "scenarios/paid.scn", "Context: New Item, Stock \"5\"\n\nOrder Workflow:\n# order \"tea\"\n");
		ScenarioEditor editor = (ScenarioEditor) Workbench.open(file);
		StyledText context = header(editor, Precondition.class).get(0);
		// Selecting all first makes the typing replace "New Item" whole. "Stock" must come out
		// untouched.
		context.selectAll();
		type(context, "Paid order");
		assertEquals("Context: Paid order, Stock \"5\"\n\nOrder Workflow:\n# order \"tea\"\n", saved(editor, file));
	}

	@Test // G6: a tag added, renamed and another deleted in the editor header
	public void g6TagsEditedInTheHeaderAreSaved() throws Exception {
		IFile file = Workbench.write(project, "scenarios/tagged.scn", "Tags: smoke\n\nOrder Workflow:\n# order \"tea\"\n");
		ScenarioEditor editor = (ScenarioEditor) Workbench.open(file);
		StyledText smoke = header(editor, Tag.class).get(0);
		// Four parents up from the tag's text is the header composite holding the "Add" label.
		// This depends on the nesting depth.
		Label add = Workbench.find(smoke.getParent().getParent().getParent().getParent(), Label.class).stream()
				.filter(label -> "Add".equals(label.getText())).findFirst().get();
		add.notifyListeners(SWT.MouseDown, new Event());
		StyledText added = header(editor, Tag.class).get(1);
		added.selectAll();
		type(added, "quick check");
		// The first dropdown action of the "smoke" tag deletes it, leaving only the new tag.
		new TagActionFactory(editor).createDropdownActions((Tag) smoke.getData()).get(0).execute();
		assertEquals(1, header(editor, Tag.class).size());
		assertEquals("Tags: quick check\n\nOrder Workflow:\n# order \"tea\"\n", saved(editor, file));
	}

	/** The header's text fields whose fragment is of the type. */
	private static List<StyledText> header(ScenarioEditor editor, Class<?> fragment) {
		// getData carries the fragment each header field edits, which is what the filter tests.
		return Workbench.find(editor.getTextViewer().getTextWidget().getShell(), StyledText.class).stream()
				.filter(text -> fragment.isInstance(text.getData())).collect(Collectors.toList());
	}

	private static void typeAfter(StyledText text, String shown, String characters) {
		// The shown text must be present. Otherwise indexOf gives -1 and the caret lands at
		// shown.length() - 1.
		text.setCaretOffset(text.getText().indexOf(shown) + shown.length());
		type(text, characters);
	}

	/** Presses the keys of the characters in the widget ("\r" for Enter). */
	private static void type(Control control, String characters) {
		for (char c : characters.toCharArray()) {
			Event key = new Event();
			key.character = c;
			// Enter needs SWT.CR as its key code. Other characters use their own code.
			key.keyCode = c == '\r' ? SWT.CR : c;
			control.notifyListeners(SWT.KeyDown, key);
			// Lets the editor handle each key before the next arrives.
			Workbench.spin(20);
		}
	}

	/** Saves the editor with the Ctrl+S command, closes it and gives the file's text. */
	private static String saved(IEditorPart editor, IFile file) throws Exception {
		// Runs the save command through its handler, as Ctrl+S does, rather than calling doSave.
		editor.getSite().getService(IHandlerService.class).executeCommand(IWorkbenchCommandConstants.FILE_SAVE, null);
		assertFalse("saved", editor.isDirty());
		Workbench.waitForJobs();
		// Closing without prompting is safe here: the assertion above has already shown nothing is
		// unsaved.
		Workbench.page().closeAllEditors(false);
		return Workbench.read(file);
	}
}

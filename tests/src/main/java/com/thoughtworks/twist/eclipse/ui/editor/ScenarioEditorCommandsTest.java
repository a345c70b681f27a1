package com.thoughtworks.twist.eclipse.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.core.execution.ErrorInfo;
import com.thoughtworks.twist.core.execution.TestListener;
import com.thoughtworks.twist.core.line.LineContent;
import com.thoughtworks.twist.eclipse.core.TwistColorRegistry;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.ui.views.execution.UIThreadTestListenerNotifier;
import com.thoughtworks.twist.tests.Workbench;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The scenario editor's own commands and actions, run as its key bindings, menus and tool bar run them. */
public class ScenarioEditorCommandsTest {

	/**
	 * Zero-based document lines: 2 the comment, 3 empty, 4 "Login Workflow:", 5 and 6 its steps.
	 */
	private static final String TEXT = "h1. Login\n\nA comment about login.\n\nLogin Workflow:\n# open the login page\n# enter user \"bob\"\n";
	private static IProject project;
	private IFile file;
	private ScenarioEditor editor;

	@BeforeClass
	public static void createProject() throws Exception {
		project = Workbench.twistProject("editor-commands");
	}

	@AfterClass
	public static void deleteProject() throws Exception {
		Workbench.delete(project);
	}

	@Before
	public void openScenario() throws Exception {
		file = Workbench.write(project, "scenarios/login.scn", TEXT);
		editor = (ScenarioEditor) Workbench.open(file);
		Workbench.page().activate(editor);
	}

	@After
	public void closeEditor() {
		Workbench.page().closeAllEditors(false);
	}

	// E3: bold, italic and heading on a comment line
	@Test
	public void boldItalicAndHeadingMarkUpTheCommentLine() throws Exception {
		// "comment" is 7 characters. For "login." only the 5 letters are selected, leaving the
		// period outside the italic markup.
		select("comment", 7);
		execute("com.thoughtworks.twist.eclipse.ui.boldAction");
		select("login.", 5);
		execute("com.thoughtworks.twist.eclipse.ui.italicAction");
		assertEquals("A *comment* about _login_.", line(2));
		// Heading acts on the whole line, and the result holds neither the bold nor the italic
		// markup.
		execute("com.thoughtworks.twist.eclipse.ui.headingAction");
		assertEquals("h1. A comment about login.", line(2));
	}

	// E4: a business workflow on an empty comment line
	@Test
	public void insertingAWorkflowOnAnEmptyLineWritesItsTitleAndAStep() throws Exception {
		// The empty line between the comment and the workflow.
		editor.selectAndReveal(document().getLineOffset(3), 0);
		editor.getAction("com.thoughtworks.twist.eclipse.ui.insertListBindingAction").run();
		assertEquals("New Workflow:", line(3));
		assertEquals("#", line(4));
	}

	// E5: disable and enable execution of the selected step
	@Test
	public void togglingExecutionCommentsTheStepAndBack() throws Exception {
		// The step is selected again before the second toggle, and toggling twice must restore the
		// line exactly.
		select("open the", 3);
		execute("com.thoughtworks.twist.eclipse.core.ToggleExecution");
		assertEquals("//# open the login page", line(5));
		select("open the", 3);
		execute("com.thoughtworks.twist.eclipse.core.ToggleExecution");
		assertEquals("# open the login page", line(5));
	}

	// E6: mark the scenario manual, then automated again, saved
	@Test
	public void markingManualWritesTheTypeLineAndSaves() throws Exception {
		// The type line goes right after the heading, and the file is saved. The second run must
		// bring back TEXT exactly.
		execute("com.thoughtworks.twist.eclipse.ui.scenarioTypeChangeActionId");
		assertTrue(editor.getScenario().isManual());
		assertTrue(Workbench.read(file).startsWith("h1. Login\nType: Manual\n"));
		execute("com.thoughtworks.twist.eclipse.ui.scenarioTypeChangeActionId");
		assertEquals(TEXT, Workbench.read(file));
	}

	// E12: go to and select up to the end of the shown line, whose markup is hidden
	@Test
	public void lineEndStopsAtTheEndOfTheShownLine() throws Exception {
		StyledText text = editor.getTextViewer().getTextWidget();
		// The widget shows the step without its "# " markup, so the line end is start plus the
		// length of the step's text.
		int start = text.getOffsetAtLine(5);
		text.setCaretOffset(start);
		execute("org.eclipse.ui.edit.text.goto.lineEnd");
		assertEquals(start + "open the login page".length(), text.getCaretOffset());
		text.setCaretOffset(start);
		execute("org.eclipse.ui.edit.text.select.lineEnd");
		assertEquals("open the login page", text.getSelectionText());
	}

	// E13: the run's pass and fail colour the lines of the steps, as the launch's listener gets them
	@Test
	public void passAndFailOfARunColourTheirLines() {
		// The listener is wrapped as the launch wraps it, and the spin below gives its updates
		// time to reach the widget.
		TestListener listener = UIThreadTestListenerNotifier.decorate(editor.inlineReportListener());
		// Line numbers are zero-based document lines: 5 is the first step and 6 the second.
		listener.lineStart(5, new LineContent("open the login page", "# open the login page", false));
		listener.pass("open the login page");
		listener.lineEnd(5, new LineContent("open the login page", "# open the login page", false));
		listener.lineStart(6, new LineContent("enter user \"bob\"", "# enter user \"bob\"", false));
		listener.fail("enter user \"bob\"", new ErrorInfo("no such user"));
		listener.lineEnd(6, new LineContent("enter user \"bob\"", "# enter user \"bob\"", false));
		Workbench.spin(200);
		StyledText text = editor.getTextViewer().getTextWidget();
		TwistColorRegistry colors = TwistCorePlugin.getDefault().getColorRegistry();
		// The colours are compared with the registry's own instances.
		assertEquals(colors.getColor(TwistColorRegistry.EXECUTION_PASS), text.getLineBackground(5));
		assertEquals(colors.getColor(TwistColorRegistry.EXECUTION_FAIL), text.getLineBackground(6));
	}

	// E14: the editor's help context, no delete-line target, and its file
	@Test
	public void theEditorAdaptsToItsHelpContextAndFile() throws Exception {
		IContextProvider help = (IContextProvider) editor.getAdapter(IContextProvider.class);
		assertNotNull(help);
		assertEquals(IContextProvider.NONE, help.getContextChangeMask());
		// The interface is loaded by name through the class loader that loaded ITextEditor.
		assertNull(editor.getAdapter(ITextEditor.class.getClassLoader().loadClass("org.eclipse.ui.texteditor.IDeleteLineTarget")));
		assertEquals(file, editor.getEditorInput().getAdapter(IFile.class));
		assertEquals(file, editor.getFile());
	}

	private void select(String text, int length) {
		editor.selectAndReveal(document().get().indexOf(text), length);
	}

	private void execute(String command) throws Exception {
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(command, null);
		Workbench.spin(100);
	}

	private IDocument document() {
		return editor.getTextViewer().getDocument();
	}

	private String line(int line) throws Exception {
		return document().get(document().getLineOffset(line), document().getLineLength(line)).replace("\n", "");
	}
}

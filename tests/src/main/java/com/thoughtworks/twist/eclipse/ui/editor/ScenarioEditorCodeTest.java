package com.thoughtworks.twist.eclipse.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.tests.Workbench;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.quickassist.QuickAssistAssistant;
import org.eclipse.jface.text.source.TextInvocationContext;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The scenario editor's ways from steps to the fixture code behind them. */
public class ScenarioEditorCodeTest {

	private static IProject project;
	private IFile file;
	private ScenarioEditor editor;

	@BeforeClass
	public static void createProject() throws Exception {
		project = Workbench.twistProject("editor-code");
		Workbench.write(project, "src/fixtures/LoginWorkflow.java", "package fixtures;\npublic class LoginWorkflow {\n\tpublic void openTheLoginPage() {}\n}\n");
		Workbench.write(project, "src/fixtures/LogoutWorkflow.java", "package fixtures;\npublic class LogoutWorkflow {\n\tpublic void logOut() {}\n}\n");
		Workbench.build(project);
	}

	@AfterClass
	public static void deleteProject() throws Exception {
		Workbench.delete(project);
	}

	@Before
	public void openScenario() throws Exception {
		file = Workbench.write(project, "scenarios/login.scn",
				"h1. Login\n\nLogin Workflow:\n# open the login page\n# log out\n# \n\nLogout Workflow:\n# log out\n# press nothing\n");
		editor = (ScenarioEditor) Workbench.open(file);
		Workbench.page().activate(editor);
	}

	@After
	public void closeEditors() {
		Workbench.page().closeAllEditors(false);
	}

	// E7: content assist on an empty step offers the fixtures' steps and writes the chosen one
	@Test
	public void contentAssistOffersTheFixturesStepsAndWritesTheChosenOne() throws Exception {
		// Two characters past the start of the empty step "# " puts the caret after its marker.
		int offset = document().getLineOffset(5) + 2;
		editor.selectAndReveal(offset, 0);
		// getSourceViewerConfiguration is protected in AbstractTextEditor, so it is called by
		// reflection.
		Method configuration = AbstractTextEditor.class.getDeclaredMethod("getSourceViewerConfiguration");
		configuration.setAccessible(true);
		ICompletionProposal[] proposals = ((ScenarioSourceViewerConfiguration) configuration.invoke(editor)).getContentAssistant(editor.getTextViewer())
				.getContentAssistProcessor(IDocument.DEFAULT_CONTENT_TYPE).computeCompletionProposals(editor.getTextViewer(), offset);
		List<String> shown = new ArrayList<String>();
		for (ICompletionProposal proposal : proposals)
			shown.add(proposal.getDisplayString());
		// A proposal is shown as "<step> - <workflow>".
		assertTrue(shown.toString(), shown.contains("open the login page - Login Workflow"));
		proposals[shown.indexOf("open the login page - Login Workflow")].apply(document());
		assertEquals("# open the login page", line(5));
	}

	// E8: Ctrl+1 on an unimplemented step creates its method in the workflow's fixture
	@Test
	public void quickAssistCreatesTheMethodOfAnUnimplementedStep() throws Exception {
		// "press nothing" has no method in any fixture.
		int offset = document().get().indexOf("press nothing");
		editor.selectAndReveal(offset, 0);
		ICompletionProposal[] proposals = ((QuickAssistAssistant) editor.getTextViewer().getQuickAssistAssistant()).getQuickAssistProcessor()
				.computeQuickAssistProposals(new TextInvocationContext(editor.getTextViewer(), offset, 0));
		// The first proposal targets the fixture of the step's own workflow.
		assertEquals("Create in \"LogoutWorkflow\"", proposals[0].getDisplayString());
		proposals[0].apply(document());
		// The method is written in a job.
		Workbench.waitForJobs();
		assertTrue(Workbench.read(project.getFile("src/fixtures/LogoutWorkflow.java")).contains("public void pressNothing()"));
	}

	// E9: F3 on a step opens its method
	@Test
	public void openDeclarationOnAStepOpensItsMethod() throws Exception {
		editor.selectAndReveal(document().get().indexOf("open the"), 0);
		execute("org.eclipse.jdt.ui.edit.text.java.open.editor");
		IEditorPart java = Workbench.page().getActiveEditor();
		assertEquals("LoginWorkflow.java", java.getEditorInput().getName());
		// The Java editor opens with the method's name selected.
		assertEquals("openTheLoginPage", ((ITextSelection) java.getEditorSite().getSelectionProvider().getSelection()).getText());
	}

	// E10: Ctrl+Shift+O imports into a workflow the fixture of its steps that it lacks
	@Test
	public void organizeFixturesImportsTheFixtureOfAStepIntoItsWorkflow() throws Exception {
		execute("org.eclipse.jdt.ui.edit.text.java.organize.imports");
		// "log out" under Login Workflow is a LogoutWorkflow step, so organizing adds that fixture
		// to the title.
		assertTrue(Workbench.read(file).contains("\nLogin Workflow, Logout Workflow:\n# open the login page\n# log out\n"));
	}

	private void execute(String command) throws Exception {
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(command, null);
		// Gives the command's UI updates time to finish before the checks.
		Workbench.spin(300);
	}

	private IDocument document() {
		return editor.getTextViewer().getDocument();
	}

	private String line(int line) throws Exception {
		// The trailing newline is stripped. The last line has none.
		return document().get(document().getLineOffset(line), document().getLineLength(line)).replace("\n", "");
	}
}

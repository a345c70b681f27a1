package com.thoughtworks.twist.eclipse.ui.editor.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.eclipse.core.editor.action.TwistAction;
import com.thoughtworks.twist.tests.Workbench;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.internal.ui.search.JavaSearchQuery;
import org.eclipse.jdt.ui.search.ElementQuerySpecification;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The refactorings and searches of the scenario editor's context menu, run through the actions
 * that the editor registers under the menu's ids, with their dialogs answered as a user would.
 */
public class EditorRefactoringTest {
	/**
	 * The steps "press login" and "verify greeting" bind to pressLogin and verifyGreeting.
	 */
	private static final String LOGIN = "public class LoginWorkflow {\n\tpublic void pressLogin() {}\n\n\tpublic void verifyGreeting() {}\n}\n";
	private IProject project;

	/**
	 * A fresh project per test, because each refactoring changes the Java and scenario files.
	 */
	@Before
	public void createProject() throws Exception {
		project = Workbench.twistProject("refactorings");
		Workbench.write(project, "src/LoginWorkflow.java", LOGIN);
		// Building lets the Java model and searches see LoginWorkflow before any test runs.
		Workbench.build(project);
	}

	@After
	public void deleteProject() throws Exception {
		Workbench.delete(project);
	}

	/** Opens the file with the text from the first to the end of the last given piece selected. */
	private static ITextEditor openAt(IFile file, String first, String last) throws Exception {
		ITextEditor editor = (ITextEditor) Workbench.open(file);
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		// The last piece is looked for from the first on, so it cannot match earlier text.
		int start = document.get().indexOf(first), end = document.get().indexOf(last, start) + last.length();
		// With an empty last piece only the caret is placed, at the start of the first piece.
		editor.selectAndReveal(start, last.isEmpty() ? 0 : end - start);
		// Lets the selection reach the selection provider, which runAsTheMenu reads.
		Workbench.spin(300);
		return editor;
	}

	/** When a dialog with this title opens, the user answers it. */
	private static void whenOpen(final String title, final Consumer<Shell> user) {
		final Display display = Display.getCurrent();
		// The dialog blocks the action's run(), so the answer is scheduled first. The timer fires
		// inside the dialog's own event loop.
		display.timerExec(300, new Runnable() {
			// 100 tries 300 ms apart: the answer gives up after about 30 seconds.
			int tries = 100;

			public void run() {
				for (Shell shell : display.getShells())
					if (title.equals(shell.getText()) && shell.isVisible()) {
						user.accept(shell);
						return;
					}
				if (--tries > 0)
					display.timerExec(300, this);
			}
		});
	}

	private static void press(Shell shell, String label) {
		for (Button button : Workbench.find(shell, Button.class))
			if (button.getText().equals(label)) {
				// Radio and check buttons' listeners read the selection, so it is set before the
				// event.
				button.setSelection(true);
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		// Labels must match exactly, mnemonic ampersand included, as in "&OK" against "OK".
		throw new AssertionError("no button " + label + " in " + shell.getText());
	}

	/** Runs the editor's action as its context menu does: enabled for the selection, then run. */
	private static void runAsTheMenu(ITextEditor editor, String id) {
		IAction action = editor.getAction(id);
		// Fails if the menu would show the action greyed out for this selection.
		assertTrue(id, ((TwistAction) action).isEnabledState((TextSelection) editor.getSelectionProvider().getSelection()));
		action.run();
		// Refactorings and searches finish in jobs, which must end before the files are read.
		Workbench.waitForJobs();
	}

	// C2: Inline Concept puts the concept's steps in place of its line and, as the user chooses, deletes the concept
	@Test
	public void inlineConceptReplacesTheConceptLineAndMayDeleteTheConcept() throws Exception {
		IFile concept = Workbench.write(project, "ExtractedConcepts/logIn.cpt",
				"Concept: $ log in\nLogin Workflow:\n# press login\n# verify greeting\n");
		IFile scenario = Workbench.write(project, "scenarios/shop.scn", "Login Workflow:\n$ log in\n");
		ITextEditor editor = openAt(scenario, "log in", "");
		whenOpen("Inline Concept", shell -> {
			press(shell, "Inline Concept and remove the concept definition");
			press(shell, "&OK");
		});
		runAsTheMenu(editor, "com.thoughtworks.twist.eclipse.ui.editor.refactor.inlineConcept");
		assertEquals("Login Workflow:\n# press login\n# verify greeting\n", Workbench.read(scenario));
		assertFalse(concept.exists());
	}

	// C5: Rename on a workflow title renames the fixture class and the title
	@Test
	public void renameOnAWorkflowTitleRenamesTheFixtureClass() throws Exception {
		IFile scenario = Workbench.write(project, "scenarios/login.scn", "Login Workflow:\n# press login\n");
		ITextEditor editor = openAt(scenario, "Login", "");
		whenOpen("Rename Fixture", shell -> {
			Workbench.find(shell, StyledText.class).get(0).setText("Account Workflow");
			press(shell, "OK");
		});
		runAsTheMenu(editor, "RenameRefactoring");
		assertTrue(project.getFile("src/AccountWorkflow.java").exists());
		assertEquals("Account Workflow:\n# press login\n", Workbench.read(scenario));
	}

	// C6: Push to Implementation makes the selected steps one step whose new method calls theirs
	@Test
	public void pushToImplementationMakesTheSelectedStepsOneNewMethod() throws Exception {
		IFile scenario = Workbench.write(project, "scenarios/login.scn", "Login Workflow:\n# press login\n# verify greeting\n");
		ITextEditor editor = openAt(scenario, "press login", "verify greeting");
		whenOpen("Refactoring", shell -> {
			Workbench.find(shell, Text.class).get(0).setText("log in fully");
			press(shell, "&Finish");
		});
		runAsTheMenu(editor, "com.thoughtworks.twist.eclipse.refactor.extract");
		assertEquals("Login Workflow:\n# log in fully\n", Workbench.read(scenario));
		String java = Workbench.read(project.getFile("src/LoginWorkflow.java"));
		// (?s) lets .* span lines. The new method's body must call pressLogin then verifyGreeting,
		// in that order.
		assertTrue(java, java.matches("(?s).*void logInFully\\(\\)[^{]*\\{\\s*pressLogin\\(\\);\\s*verifyGreeting\\(\\);.*"));
	}

	/** The files of the last search's result. */
	private static List<String> lastSearchFiles() {
		Workbench.waitForJobs();
		AbstractTextSearchResult result = (AbstractTextSearchResult) NewSearchUI.getQueries()[0].getSearchResult();
		List<String> files = new ArrayList<String>();
		for (Object element : result.getElements())
			files.add(element instanceof IFile ? ((IFile) element).getName() + " " + result.getMatchCount(element) : element.toString());
		Collections.sort(files);
		return files;
	}

	// C7: Find References of an unimplemented step searches the scenarios' text, of an implemented one the Java references
	@Test
	public void findReferencesSearchesTheStepsUsages() throws Exception {
		IFile login = Workbench.write(project, "scenarios/login.scn", "Login Workflow:\n# fly away\n# press login\n");
		Workbench.write(project, "scenarios/other.scn", "Login Workflow:\n# fly away\n# fly away\n");
		ITextEditor editor = openAt(login, "fly away", "");
		// "fly away" has no method, so the scenarios' text is searched: once in login.scn, twice
		// in other.scn.
		runAsTheMenu(editor, "org.eclipse.jdt.ui.edit.text.java.search.references.in.workspace");
		assertEquals(Arrays.asList("login.scn 1", "other.scn 2"), lastSearchFiles());
		editor.selectAndReveal(editor.getDocumentProvider().getDocument(editor.getEditorInput()).get().indexOf("press login"), 0);
		// "press login" binds to pressLogin, so Java references are searched. Only login.scn uses
		// it.
		runAsTheMenu(editor, "org.eclipse.jdt.ui.edit.text.java.search.references.in.workspace");
		assertEquals(Arrays.asList("login.scn 1"), lastSearchFiles());
	}

	// C9: a Java References search of a fixture method also finds the scenario and concept lines that call it
	@Test
	public void javaReferencesOfAFixtureMethodFindTheScenarioAndConceptLines() throws Exception {
		Workbench.write(project, "scenarios/login.scn", "Login Workflow:\n# press login\n# verify greeting\n# press login\n");
		Workbench.write(project, "ExtractedConcepts/logIn.cpt", "Concept: $ log in\nLogin Workflow:\n# press login\n");
		IMethod method = JavaCore.create(project).findType("LoginWorkflow").getMethod("pressLogin", new String[0]);
		// JDT's own References search must also report the step lines: two in login.scn, one in
		// the concept.
		NewSearchUI.runQueryInForeground(null, new JavaSearchQuery(new ElementQuerySpecification(method, IJavaSearchConstants.REFERENCES,
				SearchEngine.createWorkspaceScope(), "workspace")));
		assertEquals(Arrays.asList("logIn.cpt 1", "login.scn 2"), lastSearchFiles());
	}
}

package com.thoughtworks.twist.eclipse.ui.views.stacktrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.thoughtworks.twist.eclipse.ui.editor.ScenarioEditor;
import com.thoughtworks.twist.language.common.JavaProject;
import com.thoughtworks.twist.tests.Workbench;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.Test;

public class StackTraceNavigatorTest {

	@Test
	public void opensTheFrameOfANestedClassAtItsLine() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("fixtures");
		// A plain project, made a Java project below, so the navigator can find Login.java in its
		// source folder.
		project.create(null);
		project.open(null);
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			new JavaProject(project).createJavaProject();
			project.getFolder("src/demo").create(true, true, null);
			String source = "package demo;\npublic class Login {\n\tstatic class Form {\n\t\tvoid enter() {}\n\t}\n}\n";
			IFile login = project.getFile("src/demo/Login.java");
			login.create(new ByteArrayInputStream(source.getBytes()), true, null);

			new StackTraceNavigator("\tat demo.Login$Form.enter(Login.java:4)").open();
			ITextEditor editor = (ITextEditor) page.findEditor(new FileEditorInput(login));
			assertNotNull("Login.java is open", editor);
			ITextSelection selection = (ITextSelection) editor.getSelectionProvider().getSelection();
			assertEquals(3, selection.getStartLine());
			assertEquals("\t\tvoid enter() {}", selection.getText());
		} finally {
			page.closeAllEditors(false);
			// Forced deletion also removes files that are out of sync with the workspace.
			project.delete(true, null);
		}
	}

	@Test
	public void opensATableDrivenScenarioAtTheLineOfTheFailedRow() throws Exception {
		IProject project = Workbench.twistProject("table-driven-trace");
		try {
			StringBuilder text = new StringBuilder("Login Workflow:\n");
			for (int step = 1; step < 12; step++)
				text.append("# step ").append(step).append("\n");
			IFile login = Workbench.write(project, "scenarios/login.scn", text.append("# enter <user>\n").toString());
			Workbench.write(project, "scenarios/login.scn.csv", "user\nbob\namy\n");

			new StackTraceUtils().open(login.getLocation().toOSString() + ":12: Failed for row number 2");
			Workbench.spin(300);
			ITextEditor editor = (ITextEditor) Workbench.page().getActiveEditor();
			assertEquals(new FileEditorInput(login), editor.getEditorInput());
			assertEquals(12, ((ITextSelection) editor.getSelectionProvider().getSelection()).getStartLine());
			// Row number 2 is the second data row of the csv. It is amy, since bob is row 1.
			assertEquals("amy", ((ScenarioEditor) editor).getCurrentLookup().lookup("user"));
		} finally {
			Workbench.page().closeAllEditors(false);
			Workbench.delete(project);
		}
	}
}

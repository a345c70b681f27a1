package com.thoughtworks.twist.eclipse.ui.views.stacktrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.thoughtworks.twist.language.common.JavaProject;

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
			project.delete(true, null);
		}
	}
}

package com.thoughtworks.twist.eclipse.ui.views.stacktrace;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Opens the Java or Groovy source of a stack trace frame, e.g. "at com.example.Login.enter(Login.java:42)",
 * at the frame's line.
 */
public class StackTraceNavigator {

	private final String typeName;
	private final int lineNumber;

	/**
	 * The type is the frame's class without its method; a nested class ("Outer$Inner") is looked
	 * up as its top-level class, whose file holds it.
	 */
	public StackTraceNavigator(String stackTraceLine) {
		// A leading "at " is dropped, so "at a.B.c(B.java:1)" and "a.B.c(B.java:1)" parse alike.
		String frame = stackTraceLine.trim();
		if (frame.startsWith("at ")) {
			frame = frame.substring(3).trim();
		}
		// For "com.example.Login.enter(Login.java:42)" the method is "com.example.Login.enter" and
		// the type "com.example.Login". A line with no '(' or no '.' throws
		// StringIndexOutOfBoundsException.
		int openParenthesis = frame.indexOf('(');
		String method = frame.substring(0, openParenthesis);
		String type = method.substring(0, method.lastIndexOf('.'));
		// "a.Outer$Inner" and "a.Outer$1" both become "a.Outer".
		typeName = type.contains("$") ? type.substring(0, type.indexOf('$')) : type;
		String location = frame.substring(openParenthesis + 1, frame.indexOf(')', openParenthesis));
		// The number after the last ':' ("Login.java:42" gives 42). "Unknown Source" has no ':',
		// so the whole text is parsed and NumberFormatException follows.
		lineNumber = Integer.parseInt(location.substring(location.lastIndexOf(':') + 1));
	}

	/**
	 * Opens the type from the first open Java project that has it; a type no project has opens
	 * nothing.
	 */
	public void open() throws CoreException {
		IType type = findType();
		if (type == null) {
			return;
		}
		IEditorPart editor = JavaUI.openInEditor(type);
		if (editor instanceof ITextEditor) {
			ITextEditor textEditor = (ITextEditor) editor;
			IDocument document = textEditor.getDocumentProvider().getDocument(textEditor.getEditorInput());
			try {
				IRegion line = document.getLineInformation(lineNumber - 1);
				textEditor.selectAndReveal(line.getOffset(), line.getLength());
			} catch (BadLocationException e) {
				// The source no longer has that line: the file stays open at its start.
			}
		}
	}

	private IType findType() throws CoreException {
		// When several projects have the type, the order of getJavaProjects decides which one is
		// opened.
		for (IJavaProject project : JavaCore.create(ResourcesPlugin.getWorkspace().getRoot()).getJavaProjects()) {
			IType type = project.findType(typeName);
			if (type != null) {
				return type;
			}
		}
		return null;
	}
}

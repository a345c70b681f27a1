/*
 * Copies the whole stack trace of the viewer's TestResult input to the clipboard as text, and
 * declares the workbench copy command, the copy accelerator and a Copy label.
 */
package com.thoughtworks.twist.eclipse.ui.views.stacktrace;

import com.thoughtworks.twist.eclipse.ui.views.execution.TestResult;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;

public class StackTraceCopyAction extends Action {
	
	private final TableViewer viewer;
	
	public StackTraceCopyAction(TableViewer viewer) {
		this.viewer = viewer;
	}
	
	@Override
	public int getAccelerator() {
		return SWT.MOD1 + 'C';
	}
	
	@Override
	public String getActionDefinitionId() {
		return "org.eclipse.ui.edit.copy";
	}
	
	@Override
	public String getText() {
		return "&Copy";
	}
	
	@Override
	public void run() {
		// A selection is only a trigger: every element is copied, not just the selected rows.
		if (viewer.getSelection().isEmpty()) {
			return;
		}
		// The clipboard holds native resources, so it is disposed once its contents are set.
		Clipboard clipboard = new Clipboard(viewer.getTable().getShell().getDisplay());
		TestResult testResult = (TestResult) this.viewer.getInput();
		String[] stackTraceElements = testResult.getStackTraceElements();
		String stackTrace = arrayAsString(stackTraceElements, System.getProperty("line.separator"));
		clipboard.setContents(new String[] {stackTrace}, new Transfer[] {TextTransfer.getInstance()});
		clipboard.dispose();
	}
	
	/**
	 * Each element is followed by the delimiter, so ["a","b"] with "\n" gives "a\nb\n", including
	 * a trailing separator.
	 */
	private String arrayAsString(String[] stackTraceElements, String delimiter) {
		StringBuilder builder = new StringBuilder();
		for (String stackTrace : stackTraceElements) {
			builder.append(stackTrace);
			builder.append(delimiter);
		}
		return builder.toString();
	}
}

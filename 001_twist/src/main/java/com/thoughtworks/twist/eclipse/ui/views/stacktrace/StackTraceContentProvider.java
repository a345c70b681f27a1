/*
 * Turns a TestResult viewer input into table rows, one per stack-trace element; the input must be
 * a TestResult, and dispose and input changes need no work.
 */
package com.thoughtworks.twist.eclipse.ui.views.stacktrace;

import com.thoughtworks.twist.eclipse.ui.views.execution.TestResult;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class StackTraceContentProvider implements IStructuredContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		TestResult result = (TestResult) inputElement;
		return result.getStackTraceElements();
	}

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}

/*
 * Supplies the tree viewer that lists a pattern's occurrences. It builds a TreeViewer under the
 * given composite with fixed style bits, gives its tree the system info-background colour, and
 * makes it fill the width without stretching vertically.
 */
package com.thoughtworks.twist.eclipse.ui.views.analyzer;

import com.thoughtworks.twist.eclipse.core.editor.refactoring.IOccurenceViewerStrategy;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class DefaultOccurenceViewer implements IOccurenceViewerStrategy {
	public TreeViewer getTreeViewer(Composite composite) {
		TreeViewer viewer = new TreeViewer(composite, 2064);
		// Display.getCurrent() returns null off the UI thread, so this must be called on that
		// thread.
		viewer.getTree().setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		viewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return viewer;
	}
}

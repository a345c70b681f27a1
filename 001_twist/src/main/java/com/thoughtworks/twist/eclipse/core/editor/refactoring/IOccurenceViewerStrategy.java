/*
 * Builds a TreeViewer inside the given parent composite; implementations decide its setup.
 */
package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;

public interface IOccurenceViewerStrategy {
    public TreeViewer getTreeViewer(Composite parent);
}

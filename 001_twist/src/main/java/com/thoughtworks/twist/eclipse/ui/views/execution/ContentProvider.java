package com.thoughtworks.twist.eclipse.ui.views.execution;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Supplies the result table's rows from a SuiteResults; the input must be one or the cast fails.
 */
class ContentProvider implements IStructuredContentProvider {
    public void dispose() {
    }

    public Object[] getElements(Object inputElement) {
        // Rows are read from SuiteResults.toArray() whenever the viewer asks for them.
        return ((SuiteResults) inputElement).toArray();
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }
}

/*
 * Action that reruns the scenarios selected in the execution table, using the first selected
 * result to find the project.
 */
package com.thoughtworks.twist.eclipse.ui.views.execution;

import com.thoughtworks.twist.eclipse.ui.util.EclipseUtil;

import java.util.Iterator;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

class ExecuteSelectedScenariosAction extends ExecuteScenariosAction {

    ExecuteSelectedScenariosAction(ISelection aSelection) {
        initialize(aSelection);
    }

    protected void initialize(final ISelection selection) {

        // The selection must be structured and hold only TestResult elements, or the casts fail.
        IStructuredSelection sel = (IStructuredSelection) selection;

        if (sel.isEmpty()) {
            setEnabled(false);
            return;
        }

        final TestResult result = (TestResult) sel.getFirstElement();
        // Throws IllegalStateException if the first result's file does not exist, so construction
        // fails rather than producing a disabled action.
        project = deriveProject(result);

        for (final Iterator i = sel.iterator(); i.hasNext();) {
            TestResult r = (TestResult) i.next();
            files.add(EclipseUtil.fileFromLocation(r.getTestName()));
        }

        if (files.isEmpty()) {
            setEnabled(false);
        }
    }

}

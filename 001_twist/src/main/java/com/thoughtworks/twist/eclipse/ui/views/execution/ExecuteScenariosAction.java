/*
 * Base for actions that launch a set of scenario files. Subclasses fill project and files while
 * they are constructed, and run() picks an execution mode from the files and launches them in that
 * project.
 */
package com.thoughtworks.twist.eclipse.ui.views.execution;

import com.thoughtworks.twist.eclipse.ui.util.EclipseUtil;
import com.thoughtworks.twist.eclipse.ui.views.actions.ScenarioExecutionMode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;

public abstract class ExecuteScenariosAction extends Action {

    protected IProject project;
    /**
     * Filled by subclass constructors; run() passes the files on in list order.
     */
    protected final List<IFile> files = new ArrayList<IFile>();

    public ExecuteScenariosAction() {
        super();
    }

    public ExecuteScenariosAction(String text) {
        super(text);
    }

    /**
     * Treats the test name as a file-system location and maps it to a workspace file. If no
     * existing file is there, it throws IllegalStateException with that location.
     */
    protected static IProject deriveProject(TestResult result) {
        IFile file = EclipseUtil.fileFromLocation(result.getTestName());
        if (file.exists()) {
            return file.getProject();
        } else {
            throw new IllegalStateException("Invalid scenario location '"
                    + result.getTestName() + "'");
        }
    }

    @Override
    public void run() {
        // The mode is chosen from the file list before the files are turned into an array for the
        // launch.
        ScenarioExecutionMode.deriveExecutionMode(files)
                .launch(files.toArray(new IFile[0]), project);
    }

}

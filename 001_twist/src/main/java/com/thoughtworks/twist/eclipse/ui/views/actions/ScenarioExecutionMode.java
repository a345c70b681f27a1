/*
 * Four execution modes, each saying which scenarios to skip and how to launch a set of files.
 * ALL_AUTOMATED drops manual scenarios and passes the rest to ScenarioLaunchShortcut. ALL_MANUAL
 * drops automated scenarios and runs the rest through a manual launch wrapped in the common launch
 * and the HTML report decorator. MIXED asks the user through UserDialog and hands over to the
 * chosen mode, and NONE does nothing. deriveExecutionMode classifies a file list by the same
 * manual/automated rule the view actions use.
 */
package com.thoughtworks.twist.eclipse.ui.views.actions;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.execution.TestListener;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.project.TwistWorkspace;
import com.thoughtworks.twist.eclipse.ui.execution.CommonExecutionLaunch;
import com.thoughtworks.twist.eclipse.ui.execution.ExecutionLaunch;
import com.thoughtworks.twist.eclipse.ui.execution.ManualExecutionLaunch;
import com.thoughtworks.twist.eclipse.ui.execution.ScenarioLaunchShortcut;
import com.thoughtworks.twist.eclipse.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.Workbench;

public enum ScenarioExecutionMode {
    ALL_AUTOMATED("Only &automated scenarios") {
        @Override
        public boolean shouldIgnore(final Scenario scenario) {
            return scenario.isManual();
        }

        @Override
        public void launch(final IFile[] files, final IProject project) {
            // The early return looks at the unfiltered input, so it happens before filtering.
            if (files.length == 0)
                return;
            final IFile[] filesToRun = filterSelection(files);
            new ScenarioLaunchShortcut().launch(project, FileUtils
                    .asFiles(filesToRun));
        }
    },

    ALL_MANUAL("Only &manual scenarios") {
        @Override
        public boolean shouldIgnore(final Scenario scenario) {
            return !scenario.isManual();
        }

        @Override
        public void launch(final IFile[] files, final IProject project) {
            final IFile[] filesToRun = filterSelection(files);
            // Here the check follows filtering, so nothing launches when no manual scenario
            // remains.
            if (filesToRun.length == 0)
                return;
            try {
                // Decorator chain, innermost first: ManualExecutionLaunch, CommonExecutionLaunch,
                // then HtmlOutputExecution, which always adds a report listener for manual runs.
                final ExecutionLaunch launch = HtmlOutputExecution
                        .forManualExecution(new CommonExecutionLaunch(
                                new ManualExecutionLaunch(filesToRun)));
                // A fresh mutable list, because the HTML decorator appends its listener to it.
                launch.execute(project, new ArrayList<TestListener>());
            } catch (final Exception e) {
                // Any failure is shown as an error status through the plugin instead of reaching
                // the caller.
                TwistCorePlugin.show(IStatus.ERROR, e,
                        "Unable to launch Scenario(s) for manual execution");
            }
        }

    },
    MIXED("Mixed") {
        @Override
        public boolean shouldIgnore(final Scenario scenario) {
            return false;
        }

        @Override
        public void launch(final IFile[] files, final IProject project) {
            // Cancelling the dialog yields NONE, whose launch does nothing.
            ScenarioExecutionMode.promptUser().launch(files, project);
        }
    },
    NONE("None") {
        @Override
        public boolean shouldIgnore(final Scenario scenario) {
            return true;
        }

        @Override
        public void launch(final IFile[] files, final IProject project) {
        }
    };
    /**
     * Radio-button label for UserDialog; the & marks the keyboard mnemonic letter in SWT text. It
     * is package-visible so the dialog can read it.
     */
    final String name;

    ScenarioExecutionMode(final String name) {
        this.name = name;
    }

    abstract public boolean shouldIgnore(Scenario scenario);

    abstract public void launch(IFile[] files, IProject project);

    /**
     * Keeps, in input order, each file whose scenario this mode does not ignore. Example:
     * ALL_MANUAL on [automated, manual, automated] returns [manual].
     */
    protected IFile[] filterSelection(final IFile[] filesFromSelection) {
        final List<IFile> files = new ArrayList<IFile>();
        for (final IFile file : filesFromSelection) {
            final Scenario scenario = TwistCorePlugin.getDefault()
                    .getTwistWorkspace().getScenario(file);
            if (!shouldIgnore(scenario)) {
                files.add(file);
            }
        }
        return files.toArray(new IFile[] {});
    }

    /**
     * open returns the index of the button pressed, and 0 is OK. Cancel or closing the dialog
     * gives NONE, and so does OK with no radio chosen, since selectedMode starts as NONE.
     */
    public static ScenarioExecutionMode promptUser() {

        final Shell shell = Workbench.getInstance().getActiveWorkbenchWindow()
                .getShell();
        final UserDialog userDialog = new UserDialog(shell);
        if (userDialog.open() == 0) {
            return userDialog.selectedMode;
        }

        return NONE;
    }

    /**
     * Any manual plus any automated gives MIXED, all manual gives ALL_MANUAL, and an empty list
     * gives ALL_AUTOMATED.
     */
    public static ScenarioExecutionMode deriveExecutionMode(final List<IFile> files) {
        boolean foundManual = false;
        boolean foundAutomated = false;
        final TwistWorkspace twistWorkspace = TwistCorePlugin.getDefault()
                .getTwistWorkspace();
        for (final IFile file : files) {
            final Scenario scenario = twistWorkspace.getScenario(file);
            if (scenario.isManual())
                foundManual = true;
            else
                foundAutomated = true;
        }
        if (foundManual && foundAutomated)
            return ScenarioExecutionMode.MIXED;
        return foundManual ? ScenarioExecutionMode.ALL_MANUAL
                : ScenarioExecutionMode.ALL_AUTOMATED;
    }

}

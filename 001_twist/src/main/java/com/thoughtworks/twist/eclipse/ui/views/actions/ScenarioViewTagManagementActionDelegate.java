/*
 * Opens the tag manager for scenarios or projects selected in the scenario view. doRun first makes
 * sure each selected project, or each selected file's project, is migrated, stopping at the first
 * failure after showing the migration dialog. It then turns the selection into java.io.File
 * objects, saves all scenarios, and shows the TagManager for the first element's project behind a
 * license check.
 */
package com.thoughtworks.twist.eclipse.ui.views.actions;

import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.views.TagsInProject;
import com.thoughtworks.twist.eclipse.ui.license.TwistLicenseSupport;
import com.thoughtworks.twist.eclipse.ui.migration.ProjectAutoMigrator;
import com.thoughtworks.twist.eclipse.ui.tagmanagement.TagManager;
import com.thoughtworks.twist.eclipse.utils.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.PlatformUI;

public class ScenarioViewTagManagementActionDelegate extends
        ScenarioViewActionDelegate implements IViewActionDelegate {

    @Override
    protected void doRun(final IAction action, final ISelection selection) {
        if (selection instanceof IStructuredSelection) {
            final IStructuredSelection sel = (IStructuredSelection)selection;
            final Object[] array = sel.toArray();
            for (final Object obj : array) {
                // migrateProject is called once per selected element, so a project with several
                // selected files is checked for each of them.
                if (obj instanceof IProject) {
                    IProject project = (IProject) obj;
                    if (!isProjectMigrated(project)) {
                        // The whole action stops at the first unmigrated project; later elements
                        // are not checked.
                        return;
                    }
                }
                if (obj instanceof IFile) {
                    final IProject project = ((IFile)obj).getProject();
                    if (!isProjectMigrated(project)) {
                        return;
                    }
                }
            }

            /* convert to a list of files */
            final File[] files = FileUtils.objectsAsFiles(array);
            // All converted files are passed, but the project comes from the first element alone.
            if (array[0] instanceof IResource) {
                manageTags(Arrays.asList(files), ((IResource) array[0])
                        .getProject());
            }
        }
    }

    private void displayErrorMessage(final IProject project) {
        // syncExec runs the dialog on the UI thread and blocks the caller until the runnable has
        // finished.
        Display.getDefault().syncExec(new Runnable() {

            public void run() {
                final Shell activeShell = Display.getDefault().getActiveShell();
                ProjectAutoMigrator.getDefault().migrationRequiredDialog(
                        project, activeShell);
            }
        });
    }

    private boolean isProjectMigrated(final IProject project) {
        final boolean isMigrated = ProjectAutoMigrator.getDefault()
                .migrateProject(project);
        if (!isMigrated) {
            displayErrorMessage(project);
        }
        return isMigrated;
    }

    private void manageTags(final List<File> files, final IProject project) {
        // Saving happens before the license check and outside it.
        TwistCorePlugin.getDefault().saveAllScenarios();
        // The dialog is built inside the runnable handed to the license check, using the active
        // window's shell as its parent.
        TwistLicenseSupport.executeIfLicenseValid(new Runnable() {
            public void run() {
                new TagManager(files, PlatformUI.getWorkbench()
                        .getActiveWorkbenchWindow().getShell()).show(new TagsInProject(project));
            }
        });
    }
}

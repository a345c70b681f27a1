/*
 * Handles the manual migration action on a selected resource. The workbench reports the selection
 * through selectionChanged, and run resolves it to its project and looks up the versions the
 * project still needs. It then either reports that the project is current or opens the migration
 * wizard. Neither the project's type nor any earlier automatic migration is checked here, so the
 * action can be repeated.
 */
package com.thoughtworks.twist.eclipse.ui.migration;

import com.thoughtworks.twist.eclipse.migration.Version;
import com.thoughtworks.twist.eclipse.migration.utils.MigrationUtils;
import com.thoughtworks.twist.eclipse.migration.versions.Versions;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionDelegate;

public class MigrateToLatestActionDelegate extends ActionDelegate implements IObjectActionDelegate, IViewActionDelegate {

	/**
	 * Last selection reported by the workbench; run reads it, so it has to be set through
	 * selectionChanged first.
	 */
	private ISelection selection;

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// do nothing
	}

	@Override
	public void run(IAction action) {
		// Only a structured selection can be resolved to a resource; anything else, including a
		// null selection, makes the action a no-op.
		if (!(selection instanceof IStructuredSelection)) {
			return;
		}

		IProject project = deriveProject(selection);
        Shell activeShell = Display.getDefault().getActiveShell();

        // An empty array means that no migration step applies to the project's recorded version.
        Version[] applicableVersions = Versions.getApplicableVersions(project);
        if (applicableVersions.length == 0) {
        	String msg = "Twist has detected that project '" + project.getName() + "' is compatible with the current release. No migration is necessary.";
			MessageDialog.openInformation(activeShell, "Project is up-to-date", msg);
			return;
        }
        
		// The wizard is built from the project, its applicable versions and the current project
		// version read through MigrationUtils.
		ProjectMigrationWizardDialog projectMigrationWizardDialog = new ProjectMigrationWizardDialog(activeShell, ProjectMigrationWizard.createMigrationWizard(project, "It is recommended to take a backup of the project :", applicableVersions, MigrationUtils.getProjectVersion(project)));
		projectMigrationWizardDialog.open();

	}

	private IProject deriveProject(ISelection selection) {
		IResource selectedResource = MigrationUtils.extractSelection(selection);
		return selectedResource.getProject();
	}

	@Override
	public void selectionChanged(IAction action, ISelection aSelection) {
		selection = aSelection;
	}

	@Override
	public void init(IViewPart view) {
		// do nothing
	}
}

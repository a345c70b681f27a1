/*
 * Migrates projects to the current version, either when a project is opened or on request. As a
 * resource change listener, it walks each event delta down to projects that have just been opened
 * and passes them to migrateProject. That method skips projects without a scenarios folder and
 * returns when no migration steps apply. Otherwise it opens the migration wizard once per project,
 * with builds disabled and the wizard on the UI thread. A single instance is shared through
 * getDefault, and the set of projects already offered automatic migration is static, so it lasts
 * for the whole session.
 */
package com.thoughtworks.twist.eclipse.ui.migration;

import com.thoughtworks.twist.core.Loggers;
import com.thoughtworks.twist.eclipse.core.code.TwistBuildManager;
import com.thoughtworks.twist.eclipse.migration.Version;
import com.thoughtworks.twist.eclipse.migration.utils.MigrationUtils;
import com.thoughtworks.twist.eclipse.migration.versions.Versions;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.ant.internal.ui.preferences.StatusInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ProjectAutoMigrator implements IResourceChangeListener {

	public static final String MANUAL_MIGRATION_HELP = "Select the project in Scenario view and choose 'Migrate to current version' from the Context Menu";
	
	private static final String NL = System.getProperty("line.separator");
	private static ProjectAutoMigrator instance;
	/**
	 * Projects for which migrateProject has already passed the version check; add returning false
	 * marks a repeat.
	 */
	private static Set<IProject> projectsWithAutoMigrationTriggered = new HashSet<IProject>();
	
	private ProjectAutoMigrator() {
		// to prevent instantiation
	}

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		// don't cache event delta, get a fresh one every time
		final IResourceDelta delta = event.getDelta(); 
		// A null delta, which some resource change event types carry, is ignored.
		if (delta != null) {
			migrateOnProjectOpen(delta);
		}
	}

	/**
	 * Returns true when the project needs nothing or the wizard closed with OK. Returns false when
	 * it is not a Twist project, was already offered automatic migration, or the wizard was
	 * cancelled; for example, a second call for a project whose wizard was cancelled returns false
	 * without opening the wizard again.
	 */
	public boolean migrateProject(final IProject project) {
		if (!isTwistProject(project)) {
			return false;
		}

        final Version[] applicableVersions = Versions.getApplicableVersions(project);
        if (applicableVersions.length == 0) {
            Loggers.MIGRATION.info("Did not find any Migration path for project '" +project.getName()+ "'");
        	return true;
        }
        
		// This check records the project, so it must stay after the version check: projects with
		// nothing to migrate are never recorded and are checked again next time.
		if (isAutoMigrationTriggered(project)) {
			return false;
		}
        
        // One-element array lets the anonymous Runnable hand its result back to this method.
        final boolean[] status = new boolean[1];
		TwistBuildManager.invokeWithBuildDisabled(new Runnable() {
			@Override
			public void run() {
				status[0] = migrate(project, applicableVersions);
			}
		});
		return status[0];
	}

	private boolean migrate(final IProject project, final Version[] applicableVersions) {
		// The wizard must be created and opened on the UI thread.
		final boolean[] result = new boolean[1];
		// syncExec waits for the runnable to finish, so result holds the wizard's outcome by the
		// time it returns.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				result[0] = openMigrationWizard(project, applicableVersions);
			}
		});
		return result[0];
	}

	private boolean openMigrationWizard(final IProject project, final Version[] applicableVersions) {
        Shell activeShell = Display.getDefault().getActiveShell();
        ProjectMigrationWizardDialog projectMigrationWizardDialog = new ProjectMigrationWizardDialog(activeShell, ProjectMigrationWizard.createMigrationWizard(
                project,
                "Twist has detected that project \"" + project.getName() + "\" was created with an older version. "
                		+NL+"Twist will migrate the project to the current version."
                		+NL+"It is recommended to take a backup of the project prior to migration.",
                applicableVersions,
                MigrationUtils.getProjectVersion(project)));
        int status = projectMigrationWizardDialog.open();
        if (status == Window.OK) {
            return true;
        } else {
        	return false;
        }
	}

	public void migrationRequiredDialog(IProject project, Shell activeShell) {
		String dialogTitle = "Invalid operation prior to migration";
		String errorMessage = "Cannot continue with the operation";
		String reason = "Project is not in sync with the current version of Twist: '" + project.getName() + "'" + "\n" + "\n" + MANUAL_MIGRATION_HELP;
		
		StatusInfo errorStatus = new StatusInfo(IStatus.ERROR, reason);
		ErrorDialog dialog = new ErrorDialog(activeShell, dialogTitle, errorMessage, errorStatus, IStatus.ERROR);
		dialog.open();
	}	
	
	private void migrateOnProjectOpen(IResourceDelta delta) {
		IResource resource = delta.getResource();
		// Recursion stops at the first opened project on a branch; every other delta is searched
		// through its affected children.
		if (isProject(resource) && isProjectOpened(delta)) {
			IProject project = (IProject)resource;
			migrateProject(project);
		} else {
			IResourceDelta[] affectedChildren = delta.getAffectedChildren();
			for (IResourceDelta d : affectedChildren) {
				migrateOnProjectOpen(d);
			}
		}
	}
	
	private boolean isProjectOpened(IResourceDelta delta) {
		// OPEN flags a change of open state; isProject also requires the project to be open now,
		// so together they mean it was just opened rather than closed.
		if ((delta.getFlags() & IResourceDelta.OPEN) > 0) {
			return true;
		} 
		return false;
	}
	
	private boolean isProject(IResource resource) {
		if (resource.getType() == IResource.PROJECT && ((IProject) resource).isOpen()) {
			return true;
		}
		return false;
	}
	
	/**
	 * A project counts as a Twist project only when its root holds a scenarios folder.
	 */
	private boolean isTwistProject(IProject project) {
		return project.getFolder("scenarios").exists();
	}
	
	public synchronized static ProjectAutoMigrator getDefault() {
		if (instance==null) {
			instance = new ProjectAutoMigrator();
		}
		return instance;
	}
	
	/**
	 * Not a pure query: the first call for a project records it and returns false, and every later
	 * call returns true.
	 */
	public boolean isAutoMigrationTriggered(IProject project) {
		return !projectsWithAutoMigrationTriggered.add(project);
	}
}

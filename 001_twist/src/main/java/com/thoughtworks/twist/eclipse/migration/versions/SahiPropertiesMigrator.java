/*
 * Handles the sahi.basePath entry in a project's twist.properties. When the property is present,
 * it asks the user on the UI thread whether to migrate it. If the user agrees, it sets the value
 * to an empty string with a fresh comment and writes the file back to disk. The dialog's answer
 * travels through the shouldMigrate field. migrate turns checked Eclipse and I/O errors into
 * monitor errors instead of throwing.
 */
package com.thoughtworks.twist.eclipse.migration.versions;

import com.thoughtworks.twist.core.utils.FileUtils;
import com.thoughtworks.twist.core.utils.StringUtils;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.migration.Migrator;
import com.thoughtworks.twist.eclipse.migration.utils.PropertiesUtil;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SahiPropertiesMigrator {

	/**
	 * Set by confirmProjectMigration on the UI thread and read right after syncExec returns.
	 * Because it is protected, a subclass that overrides confirmProjectMigration can set it
	 * without showing a dialog.
	 */
	protected boolean shouldMigrate;

	public void migrate(IProject project,
			com.thoughtworks.twist.eclipse.migration.Migrator.ProgressMonitor monitor) {
		// Only JavaModelException, CoreException and IOException are caught and reported. Runtime
		// exceptions still reach the caller.
		try {
			migrateTwistProperties(project, monitor);
		} catch (JavaModelException e) {
			monitor.error("Error while getting twist.properties file from Project " + project.getName(), e);
		} catch (CoreException e) {
			monitor.error("Error while getting twist.properties file from Project " + project.getName(), e);
		} catch (IOException e) {
			monitor.error("Error while writing twist.properties file from Project " + project.getName(), e);
		}
	}

	private void migrateTwistProperties(IProject project, Migrator.ProgressMonitor monitor) throws CoreException, JavaModelException, IOException {
			// The file is located through the Twist project's source folders and read with
			// getContents, which fails with CoreException if the file is missing.
			IFile propertiesFile = TwistCorePlugin.getDefault().getTwistWorkspace().getTwistProject(project)
			.findInSourceFolders("twist.properties");
			PropertiesUtil properties = new PropertiesUtil(FileUtils.readText(propertiesFile.getContents()));
			String basePath = "sahi.basePath";
			if (properties.containsProperty(basePath)) {
				// The new location is always empty, so the property's value becomes "" and the
				// confirmation message carries no " to ..." suffix.
				String newBasePathLocation = "";
				confirmProjectMigration(project, newBasePathLocation);
				// If the user declines, the file is left untouched.
				if (!shouldMigrate) return;
				setNewSahiBasePath(project, monitor, properties, basePath, newBasePathLocation);
			}
	}

	private void setNewSahiBasePath(IProject project, Migrator.ProgressMonitor monitor, PropertiesUtil propertiesUtil, String basePath,
			String newBasePathLocation) throws JavaModelException, CoreException, IOException {
		propertiesUtil
				.updateProperty(
						basePath, 
						newBasePathLocation, 
						"# set this if you need to supply a custom sahi folder to override. Twist defaults this to the bundled sahi folder path.");
		IFile twistProperties = TwistCorePlugin.getDefault().getTwistWorkspace()
				.findInSource(project, "twist.properties");
		// The file is written directly on disk, so refreshLocal is needed for Eclipse to see the
		// new contents instead of treating the resource as out of sync.
		FileUtils.writeFile(propertiesUtil.content(), twistProperties.getRawLocation().toFile());
		twistProperties.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
	}

	protected void confirmProjectMigration(IProject project,
			String newBasePathLocation) {
		String toNewPath = "";
		// Example: with newBasePathLocation "" the message reads "Should Twist migrate
		// sahi.basePath for MyProj?". With "/x" it ends "MyProj to /x?".
		if (!StringUtils.isEmpty(newBasePathLocation)) {
			toNewPath = " to " + newBasePathLocation;
		}
		final String message = "Should Twist migrate sahi.basePath for "
			+ project.getName() + toNewPath + "?";
		// syncExec blocks the migration thread until the dialog is answered on the SWT UI thread,
		// which guarantees shouldMigrate is set before migrateTwistProperties reads it.
		// MessageDialog.open returns true only on confirmation.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				Shell shell = Display.getDefault().getActiveShell();
				shouldMigrate = MessageDialog.open(MessageDialog.CONFIRM, shell,
						"Confirm Sahi Migration", message, SWT.NONE);
			}
		});
	}

}

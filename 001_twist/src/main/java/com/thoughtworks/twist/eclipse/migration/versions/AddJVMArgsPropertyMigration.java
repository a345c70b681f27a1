/*
 * Appends an empty `twist.jvm_args_for_scenarios` entry to a project's twist.properties, preceded
 * by a blank line and a comment. The project overload finds the file in the Twist source path and
 * hands its OS path to the path overload, which writes the entry and reports to an optional
 * monitor.
 */
package com.thoughtworks.twist.eclipse.migration.versions;

import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.migration.MigrationRunnable;
import com.thoughtworks.twist.eclipse.migration.Migrator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

public class AddJVMArgsPropertyMigration implements MigrationRunnable {

	public String getName() {
		return "twist.properties file migration to add JVM arguments";
	}

	public void migrate(IProject project, Migrator.ProgressMonitor monitor) throws Exception {
		try {
			IFile propertiesFile = TwistCorePlugin.getDefault().getTwistWorkspace().findInSource(project, "twist.properties");
			migrate(propertiesFile.getRawLocation().toOSString(), monitor);
		}
		catch (Exception e) {
			// Failures in lookup or writing are logged to the monitor and then rethrown.
			monitor.error("Unable to migrate twist.properties", e);
			throw e;
		}
	}

	public void migrate(String filePath, Migrator.ProgressMonitor monitor) throws IOException {
		File propertiesFile = new File(filePath);
		if (propertiesFile.exists()) {
			if (monitor != null) {
				monitor.info("Migrating [" + propertiesFile.getAbsolutePath() + "]");
			}
			// Append mode leaves existing properties in place. When the file is missing, the error
			// is only reported and nothing is written.
			PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(propertiesFile.getAbsolutePath(), true)));
			out.println();
			out.println("# Modify the property below to pass additional JVM arguments for scenario execution.");
			out.println("twist.jvm_args_for_scenarios=");
			out.close();
			if (monitor != null) {
				monitor.info("Migrated [" + propertiesFile.getAbsolutePath() + "]");
			}
		} else {
			if (monitor != null)
				monitor.error("twist.properties file is not available", null);
		}
	}
}

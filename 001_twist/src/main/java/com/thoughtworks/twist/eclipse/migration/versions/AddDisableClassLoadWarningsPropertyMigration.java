/*
 * Appends a `twist.class_load_warnings=true` entry to a project's twist.properties, preceded by a
 * blank line and an explanatory comment. The project overload finds the file in the Twist source
 * path and passes its OS path to the path overload. The path overload does the writing and reports
 * progress to an optional monitor.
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

public class AddDisableClassLoadWarningsPropertyMigration implements MigrationRunnable {

	public String getName() {
		return "twist.properties file migration";
	}

	/**
	 * Any exception from finding the file or writing it is reported to the monitor and then
	 * rethrown, so the caller still sees the failure.
	 */
	public void migrate(IProject project, Migrator.ProgressMonitor monitor) throws Exception {
		try {
			IFile propertiesFile = TwistCorePlugin.getDefault().getTwistWorkspace().findInSource(project, "twist.properties");
			migrate(propertiesFile.getRawLocation().toOSString(), monitor);
		}
		catch (Exception e) {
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
			// The FileWriter is opened in append mode, so existing properties are kept and the new
			// lines land at the end of the file.
			PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(propertiesFile.getAbsolutePath(), true)));
			out.println();
			out.println("# Modify the property below to enable warnings related to class loading.");
			out.println("twist.class_load_warnings=true");
			out.close();
			if (monitor != null) {
				monitor.info("Migrated [" + propertiesFile.getAbsolutePath() + "]");
			}
		} else {
			// A missing file is only reported as an error, not thrown, so the migration finishes
			// without writing anything.
			if (monitor != null)
				monitor.error("twist.properties file is not available", null);
		}
	}
}

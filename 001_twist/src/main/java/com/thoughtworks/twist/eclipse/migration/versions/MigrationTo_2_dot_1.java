/*
 * Migration to 2.1-GA, which applies when the project version is below "2.0", "0", 8826 according
 * to MigrationUtils. Its single anonymous runnable passes the project and monitor to
 * SahiPropertiesMigrator. That migrator may show a confirmation dialog before it rewrites
 * sahi.basePath.
 */
package com.thoughtworks.twist.eclipse.migration.versions;

import com.thoughtworks.twist.eclipse.migration.MigrationRunnable;
import com.thoughtworks.twist.eclipse.migration.Version;
import com.thoughtworks.twist.eclipse.migration.utils.MigrationUtils;

import org.eclipse.core.resources.IProject;

public class MigrationTo_2_dot_1 implements Version {
	public MigrationRunnable[] getMigrationRunnables() {
		return new MigrationRunnable[] { new MigrationRunnable() {
			public String getName() {
				return "Migration for 2.1";
			}

			public void migrate(IProject project,
					com.thoughtworks.twist.eclipse.migration.Migrator.ProgressMonitor monitor)
					throws Exception {
				// A new SahiPropertiesMigrator is created on each run, so the user's answer in its
				// shouldMigrate field is not carried over between projects.
				new SahiPropertiesMigrator().migrate(project, monitor);
			}

		} };
	}

	public boolean shouldMigrate(IProject project) {
		String version = MigrationUtils.getProjectVersion(project);
		return MigrationUtils.isProjectVersionBelow(version, "2.0", "0", 8826);
	}

	public String getName() {
		return "2.1-GA";
	}

}

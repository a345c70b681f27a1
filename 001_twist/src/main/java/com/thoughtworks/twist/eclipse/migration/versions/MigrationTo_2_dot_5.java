/*
 * Migration to 2.5, which applies when MigrationUtils reports the project version as below "2.4",
 * "0", 12641. Its only runnable, AddTwistDataStoreBeansMigration, runs with no guard for an
 * "unknown" version.
 */
package com.thoughtworks.twist.eclipse.migration.versions;

import com.thoughtworks.twist.eclipse.migration.MigrationRunnable;
import com.thoughtworks.twist.eclipse.migration.Version;
import com.thoughtworks.twist.eclipse.migration.utils.MigrationUtils;

import org.eclipse.core.resources.IProject;

public class MigrationTo_2_dot_5 implements Version {

	public MigrationRunnable[] getMigrationRunnables() {
		return new MigrationRunnable[] { new AddTwistDataStoreBeansMigration() };
	}

	public boolean shouldMigrate(IProject project) {
		String version = MigrationUtils.getProjectVersion(project);
		return MigrationUtils.isProjectVersionBelow(version, "2.4", "0", 12641);
	}

	public String getName() {
		return "2.5";
	}
}

/*
 * Migration to 13.1.0, which runs two runnables: one adds a JVM-args property and one adds a
 * scenario-level hook class. It applies when MigrationUtils.isProjectVersionBelow is true for
 * "13.1", "0" and -1. Unlike some earlier steps, it has no separate check for an "unknown"
 * version.
 */
package com.thoughtworks.twist.eclipse.migration.versions;

import com.thoughtworks.twist.eclipse.migration.MigrationRunnable;
import com.thoughtworks.twist.eclipse.migration.Version;
import com.thoughtworks.twist.eclipse.migration.utils.MigrationUtils;

import org.eclipse.core.resources.IProject;

public class MigrationTo_13_dot_1 implements Version {

	public MigrationRunnable[] getMigrationRunnables() {
		return new MigrationRunnable[] { 
				new AddJVMArgsPropertyMigration(),
				new AddScenarioLevelHookClassMigration() 
				};
	}

	public boolean shouldMigrate(IProject project) {
		String version = MigrationUtils.getProjectVersion(project);
		return MigrationUtils.isProjectVersionBelow(version, "13.1", "0", -1);
	}

	public String getName() {
		return "13.1.0";
	}
}

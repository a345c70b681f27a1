/*
 * Migration to 2.5.1, which applies below "2.5", "0", 12867 according to
 * MigrationUtils.isProjectVersionBelow. It runs two runnables in array order. The first adds a
 * property that disables class-load warnings. The second adds IE driver settings to the context
 * suite and to twist.properties.
 */
package com.thoughtworks.twist.eclipse.migration.versions;

import com.thoughtworks.twist.eclipse.migration.MigrationRunnable;
import com.thoughtworks.twist.eclipse.migration.Version;
import com.thoughtworks.twist.eclipse.migration.utils.MigrationUtils;

import org.eclipse.core.resources.IProject;

public class MigrationTo_2_dot_5_dot_1 implements Version {

	public MigrationRunnable[] getMigrationRunnables() {
		return new MigrationRunnable[] { 
				new AddDisableClassLoadWarningsPropertyMigration() ,
				new AddIEDriverToContextSuiteAndTwistPropertiesMigration()
				};
	}

	public boolean shouldMigrate(IProject project) {
		String version = MigrationUtils.getProjectVersion(project);
		return MigrationUtils.isProjectVersionBelow(version, "2.5", "0", 12867);
	}

	public String getName() {
		return "2.5.1";
	}
}

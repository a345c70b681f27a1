/*
 * Migration to 2.2, which applies when the project version is below "2.1", "0", 9627 according to
 * MigrationUtils. Its only runnable is a ConceptParamMigrator built around the Twist workspace.
 */
package com.thoughtworks.twist.eclipse.migration.versions;

import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.migration.MigrationRunnable;
import com.thoughtworks.twist.eclipse.migration.Version;
import com.thoughtworks.twist.eclipse.migration.utils.MigrationUtils;

import org.eclipse.core.resources.IProject;

public class MigrationTo_2_dot_2 implements Version {
	public MigrationRunnable[] getMigrationRunnables() {
		// The workspace is fetched from the TwistCorePlugin singleton each time the runnables are
		// requested, so the plugin must already be started.
		return new MigrationRunnable[] { new ConceptParamMigrator(TwistCorePlugin.getDefault().getTwistWorkspace()) };
	}

	public boolean shouldMigrate(IProject project) {
		String version = MigrationUtils.getProjectVersion(project);
		return MigrationUtils.isProjectVersionBelow(version, "2.1", "0", 9627);
	}

	public String getName() {
		return "2.2";
	}
}

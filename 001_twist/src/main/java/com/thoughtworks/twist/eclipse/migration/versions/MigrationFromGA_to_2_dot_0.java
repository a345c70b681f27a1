/*
 * Migration to 2.0-GA, which applies only to projects whose recorded version is known and which
 * MigrationUtils.isProjectVersionBelow places below "1.1", "0", 7169. Its single runnable asks a
 * new TwistLanguageRegistry for the project's language migration and runs it when one is returned.
 */
package com.thoughtworks.twist.eclipse.migration.versions;

import com.thoughtworks.twist.eclipse.core.language.TwistLanguageRegistry;
import com.thoughtworks.twist.eclipse.migration.MigrationRunnable;
import com.thoughtworks.twist.eclipse.migration.Migrator;
import com.thoughtworks.twist.eclipse.migration.Version;
import com.thoughtworks.twist.eclipse.migration.utils.MigrationUtils;
import com.thoughtworks.twist.language.core.LanguageMigration;

import org.eclipse.core.resources.IProject;

public class MigrationFromGA_to_2_dot_0 implements Version {
	public MigrationRunnable[] getMigrationRunnables() {
		return new MigrationRunnable[] { new AddJavaPluginMigration() };
	}

	public String getName() {
		return "2.0-GA";
	}

	public boolean shouldMigrate(IProject project) {
		String version = MigrationUtils.getProjectVersion(project);
		// A project whose version reads "unknown" is never migrated by this step, even though the
		// version comparison alone might have matched it.
		if ("unknown".equals(version)) {
			return false;
		}

		return MigrationUtils.isProjectVersionBelow(version, "1.1", "0", 7169);
	}

	private class AddJavaPluginMigration implements MigrationRunnable {
		public String getName() {
			return "Adding Java language plugin";
		}

		public void migrate(IProject project, Migrator.ProgressMonitor monitor)
				throws Exception {
			LanguageMigration languageMigrations = new TwistLanguageRegistry()
					.languageMigrations(project);
			// A null result means the registry has no language migration for this project, so the
			// runnable finishes without doing anything.
			if (languageMigrations != null)
				languageMigrations.migrate(project);
		}

	}

}

/*
 * Upgrades an old Twist project to the 1.0.0.4631-shiva layout. It creates a twist-conf folder and
 * moves settings into it. It adds the Twist nature and rewrites preconditions, Selenium properties
 * and Selenium beans. It then stamps twist-conf/twist.version. shouldMigrate runs this step when
 * that version file is missing or has an empty twist.version property. The final runnable writes
 * the property, so a finished run makes shouldMigrate return false afterwards. The runnables share
 * no state beyond the project's files and must run in the listed order.
 */
package com.thoughtworks.twist.eclipse.migration.versions;

import com.thoughtworks.twist.core.utils.FileUtils;
import com.thoughtworks.twist.core.utils.StringUtils;
import com.thoughtworks.twist.eclipse.migration.MigrationRunnable;
import com.thoughtworks.twist.eclipse.migration.Version;
import com.thoughtworks.twist.eclipse.migration.utils.PropertiesUtil;
import com.thoughtworks.twist.eclipse.migration.versions._4631.BeanMigrationsInApplicationContext;
import com.thoughtworks.twist.eclipse.migration.versions._4631.SeleniumPropertiesMigrator;
import com.thoughtworks.twist.eclipse.migration.versions._4631.TwistPreconditionMigration;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.NullProgressMonitor;

public class MigrationTo4631And4911 implements Version {
	/**
	 * Order matters: twist-conf is created first because later runnables create files inside it.
	 * The blank twist.version file is created early because ChangeTwistVersionNumber, which runs
	 * last, uses setContents, and Eclipse's setContents needs an existing file. Writing the
	 * version last means an aborted run leaves the property empty, so the step still applies on
	 * the next attempt.
	 */
	public MigrationRunnable[] getMigrationRunnables() {
		return new MigrationRunnable[] {
				new CreateTwistConfFolder(),
				new CreateBlankTwistVersionMigration(),
				new MoveDotTwistSettingsToTwistConfFolder(),
				new AddTwistExcludeClassPathSettings(),
				new AddTwistProjectNatureMigration(),
				new SetUpAndTearDownForPrecondition(),
				new SeleniumPropertiesTo4631Migrator(),
				new MigrateSeleniumBeansInApplicationContext(),
				new DeleteJunitTransformDirectory(),
				new ChangeTwistVersionNumber() };
	}

	public String getName() {
		return "Beta Update - v1.0.0.4631-shiva";
	}

	/**
	 * Applies when twist-conf/twist.version does not exist, or when it exists but its
	 * twist.version property, parsed by PropertiesUtil, is empty.
	 */
	public boolean shouldMigrate(IProject project) {
		IFile file = project.getFile("twist-conf/twist.version");
		if (!file.exists()) {
			return true;
		}

		File twistVersionFile = file.getLocation().toFile();
		String version = new PropertiesUtil(FileUtils
				.readText(twistVersionFile)).getPropertyValue("twist.version");
		return StringUtils.isEmpty(version);
	}

	/**
	 * Adds the Twist nature ID to the project description once. If the ID is already present it
	 * returns without touching the description.
	 */
	private static class AddTwistProjectNatureMigration implements
			MigrationRunnable {

		public String getName() {
			return "Adding twist nature ID to project";
		}

		public void migrate(IProject project,
				com.thoughtworks.twist.eclipse.migration.Migrator.ProgressMonitor monitor)
				throws Exception {
			try {
				IProjectDescription description = project.getDescription();
				String[] natureIds = description.getNatureIds();
				List<String> natures = new ArrayList<String>(Arrays
						.asList(natureIds));
				// The nature list is copied into a mutable ArrayList because the list from
				// Arrays.asList cannot grow.
				if (!natures.contains("com.thoughtworks.twist.eclipse.core.twistNatureID")) {
					natures.add("com.thoughtworks.twist.eclipse.core.twistNatureID");
				} else {
					return;
				}
				description.setNatureIds(natures.toArray(new String[0]));
				// The project description is written back only when a nature was actually added.
				project.setDescription(description, new NullProgressMonitor());
			} catch (Exception e) {
				StringBuilder builder = new StringBuilder();
				builder.append("Could not add twist nature '");
				builder.append("com.thoughtworks.twist.eclipse.core.twistNatureID");
				builder.append("' to project ");
				builder.append(project.getName());
				monitor.error(builder.toString(), e);
			}
		}
	}

	private static class SetUpAndTearDownForPrecondition implements
			MigrationRunnable {

		public String getName() {
			return "Moving Preconditions (contexts) to use setup() and teardown() methods";
		}

		public void migrate(IProject project,
				com.thoughtworks.twist.eclipse.migration.Migrator.ProgressMonitor monitor)
				throws Exception {
			TwistPreconditionMigration twistPreconditionMigration = new TwistPreconditionMigration();
			twistPreconditionMigration.migrate(project, monitor);
		}

	}

	/**
	 * Creates twist-conf only when it is absent, so running this again on a migrated project does
	 * nothing.
	 */
	private static class CreateTwistConfFolder implements MigrationRunnable {

		public String getName() {
			return "Creating a twist-conf folder";
		}

		public void migrate(IProject project,
				com.thoughtworks.twist.eclipse.migration.Migrator.ProgressMonitor monitor)
				throws Exception {
			IFolder twistConf = project.getFolder("twist-conf");
			if (!twistConf.exists()) {
				twistConf.create(true, true, new NullProgressMonitor());
			}
		}

	}

	private static class CreateBlankTwistVersionMigration implements
			MigrationRunnable {

		public String getName() {
			return "Create a blank twist version file, if necessary";
		}

		public void migrate(IProject project,
				com.thoughtworks.twist.eclipse.migration.Migrator.ProgressMonitor monitor)
				throws Exception {
			// The file is created with empty contents so that ChangeTwistVersionNumber can later
			// overwrite it. An existing file is left untouched.
			IFile twistVersion = project.getFile("twist-conf/twist.version");
			if (!twistVersion.exists()) {
				twistVersion.create(new ByteArrayInputStream("".getBytes()),
						true, new NullProgressMonitor());
			}
		}

	}

	private static class AddTwistExcludeClassPathSettings implements
			MigrationRunnable {

		public String getName() {
			return "Adding twist-exclude-classpath file to twist-conf";
		}

		/**
		 * Copies a classpath template into twist-conf/twist-exclude-classes.properties. If
		 * creation throws, for example because the file already exists, the error goes to the
		 * monitor and the migration continues.
		 */
		public void migrate(IProject project,
				com.thoughtworks.twist.eclipse.migration.Migrator.ProgressMonitor monitor)
				throws Exception {
			String templateFileName = "com/thoughtworks/twist/eclipse/migration/versions/_4631/twist-exclude-classes.properties";
			InputStream stream = getClass().getClassLoader()
					.getResourceAsStream(templateFileName);
			try {
				project.getFile("twist-conf/twist-exclude-classes.properties")
						.create(stream, true, new NullProgressMonitor());
				FileUtils.closeQuietly(stream);
			} catch (Exception e) {
				monitor
						.error(
								"Could not create twist-conf/twist-exclude-classes.properties",
								e);
			}
		}
	}

	private static class MoveDotTwistSettingsToTwistConfFolder implements
			MigrationRunnable {

		public String getName() {
			return "Moving .twist.settings file to twist-conf folder";
		}

		public void migrate(IProject project,
				com.thoughtworks.twist.eclipse.migration.Migrator.ProgressMonitor monitor)
				throws Exception {
			// If the old .twist.settings exists it is moved into twist-conf. Otherwise an empty
			// twist-conf/twist.settings is created, but only when none exists yet.
			IFile twistSettings = project.getFile("twist-conf/twist.settings");
			IFile oldTwistSettings = project.getFile(".twist.settings");
			if (oldTwistSettings.exists()) {
				oldTwistSettings.move(twistSettings.getFullPath(), true, null);
			} else if (!twistSettings.exists()) {
				twistSettings.create(new ByteArrayInputStream(new byte[] {}),
						true, new NullProgressMonitor());
			}
		}

	}

	private static class SeleniumPropertiesTo4631Migrator implements
			MigrationRunnable {

		public String getName() {
			return "Migrate selenium specific properties (if any) in twist.properties";
		}

		public void migrate(IProject project,
				com.thoughtworks.twist.eclipse.migration.Migrator.ProgressMonitor monitor)
				throws Exception {
			new SeleniumPropertiesMigrator().migrate(project, monitor);
		}

	}

	private static class MigrateSeleniumBeansInApplicationContext implements
			MigrationRunnable {
		public String getName() {
			return "Migrate Selenium specific beans in applicationContext.xml";
		}

		public void migrate(IProject project,
				com.thoughtworks.twist.eclipse.migration.Migrator.ProgressMonitor monitor)
				throws Exception {
			new BeanMigrationsInApplicationContext().migrate(project, monitor);
		}
	}

	/**
	 * Overwrites twist.version with a fixed property line. This is the only runnable here that
	 * gives shouldMigrate a non-empty version to read.
	 */
	private static class ChangeTwistVersionNumber implements MigrationRunnable {

		public String getName() {
			return "Updating twist version as 1.0.0.4631-shiva in twist-conf/twist.version";
		}

		public void migrate(IProject project,
				com.thoughtworks.twist.eclipse.migration.Migrator.ProgressMonitor monitor)
				throws Exception {
			// The comment line and the "key = value" line are parsed later by PropertiesUtil when
			// the version is read back.
			String version = "# Please do not delete or modify this file \ntwist.version = 1.0.0.4631-shiva";
			project.getFile("twist-conf/twist.version").setContents(
					new ByteArrayInputStream(version.getBytes()), true, false,
					new NullProgressMonitor());
		}
	}

	/**
	 * Despite its name, this runnable only reports through monitor.info that an existing
	 * junit-transform folder is no longer used. It does not remove anything.
	 */
	private static class DeleteJunitTransformDirectory implements MigrationRunnable {

		public String getName() {
			return "Delete junit-transform directory";
		}

		public void migrate(IProject project,
				com.thoughtworks.twist.eclipse.migration.Migrator.ProgressMonitor monitor)
				throws Exception {
			IFolder folder = project.getFolder("junit-transform");
			if (folder.exists()) {
				monitor.info("Twist does not use the folder '"
						+ folder.getLocation()
						+ "' anymore. It may be deleted. ");
			}
		}

	}

}

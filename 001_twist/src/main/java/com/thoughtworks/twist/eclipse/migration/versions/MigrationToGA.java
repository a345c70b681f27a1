/*
 * Migration to 1.0-GA, which applies only to projects whose version
 * MigrationUtils.isProjectVersion matches exactly with "1.0", "0", 4631. Projects reporting
 * "unknown" are excluded. It runs three runnables in order: a UTF-8 default charset change, the
 * addition of twist.generate_local_report to twist.properties, and
 * MigrateToCurrentVersionRunnable. The first two report problems through the progress monitor
 * instead of failing.
 */
package com.thoughtworks.twist.eclipse.migration.versions;

import com.thoughtworks.twist.core.Loggers;
import com.thoughtworks.twist.core.utils.FileUtils;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.migration.MigrationRunnable;
import com.thoughtworks.twist.eclipse.migration.Version;
import com.thoughtworks.twist.eclipse.migration.utils.MigrationUtils;
import com.thoughtworks.twist.eclipse.migration.utils.PropertiesUtil;
import com.thoughtworks.twist.eclipse.migration.versions.common.MigrateToCurrentVersionRunnable;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.slf4j.Logger;

public class MigrationToGA implements Version {
	public static final Logger LOG = Loggers.MIGRATION;

	public MigrationRunnable[] getMigrationRunnables() {
		return new MigrationRunnable[] { new UTF8EncoderMigration(),
				 new GenerateLocalReportMigration(),
					new MigrateToCurrentVersionRunnable() };
	}

	public boolean shouldMigrate(IProject project) {
		String version = MigrationUtils.getProjectVersion(project);
		if ("unknown".equals(version)) {
			return false;
		}
		// Unlike the "below" checks used by later versions, this is an exact-version test, so only
		// projects at that one version are picked up.
		return MigrationUtils.isProjectVersion(version, "1.0", "0", 4631);
	}

	public String getName() {
		return "1.0-GA";
	}


	private final static class UTF8EncoderMigration implements
			MigrationRunnable {

		public String getName() {
			return "Adding UTF-8 support to project";
		}

		public void migrate(IProject project,
				com.thoughtworks.twist.eclipse.migration.Migrator.ProgressMonitor monitor)
				throws Exception {

			try {
				// Passing false asks Eclipse only for a charset set explicitly on the project.
				// Null means none is set, and only then is UTF-8 applied.
				String existingCharset = project.getDefaultCharset(false);
				if (existingCharset == null) {
					monitor
							.debug("Settings UTF-8 as default charset for Project: "
									+ project.getName());
					project.setDefaultCharset("UTF-8",
							new NullProgressMonitor());
					IJavaProject javaProject = JavaCore.create(project);
					// After the charset change, the project's Java model is saved through JDT.
					javaProject.save(null, true);
				} else {
					// A project that already has an explicit charset keeps it. Only a warning is
					// logged.
					monitor.warn("Project " + project.getName()
							+ " is using charset " + existingCharset
							+ ". Not changing the charset.");
				}

			} catch (Exception e) {
				monitor.error("Unable to set charset to UTF-8. Continuing...",
						e);
				//ignore exception. We don't need to cause this to crash.
			}
		}
	}

	private static final class GenerateLocalReportMigration implements
			MigrationRunnable {

		private static final String TWIST_GENERATE_LOCAL_REPORT = "twist.generate_local_report";

		public String getName() {
			return "Adding 'generate_local_report' property twist.properties file";
		}

		public void migrate(IProject project,
				com.thoughtworks.twist.eclipse.migration.Migrator.ProgressMonitor monitor)
				throws Exception {
			IFile file = TwistCorePlugin.getDefault().getTwistWorkspace()
					.findInSource(project, "twist.properties");
			// Without twist.properties there is nothing to update, so the runnable warns and stops
			// instead of throwing.
			if (!file.exists()) {
				monitor.warn("Unable to find twist.properties in "
						+ project.getName());
				return;
			}
			String contents = FileUtils
					.readText(file.getLocation().toFile());
			PropertiesUtil migrator = new PropertiesUtil(contents);
			// The property is added with value "false" and an explanatory comment only when it is
			// missing. An existing value is kept.
			if (!migrator.containsProperty(TWIST_GENERATE_LOCAL_REPORT)) {
				monitor
						.info("twist.properties file ("
								+ file.getLocation()
								+ ") does not contain property '"
								+ TWIST_GENERATE_LOCAL_REPORT
								+ ". Adding property with value as 'false'");
				migrator
						.addProperty(
								TWIST_GENERATE_LOCAL_REPORT,
								"false",
								"Property controls whether reports should be generated locally after each execution. Reports can be found at $project/reports");
			}

			// The file is rewritten from PropertiesUtil's content even when nothing was added.
			// IResource.FORCE makes the write go through when the workspace is out of sync with
			// disk.
			String content = migrator.content();
			file.setContents(new ByteArrayInputStream(content.getBytes()),
					IResource.FORCE, new NullProgressMonitor());
		}
	}

}

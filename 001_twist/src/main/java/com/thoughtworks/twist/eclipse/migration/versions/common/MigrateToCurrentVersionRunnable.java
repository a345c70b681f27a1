/*
 * Rewrites a project's twist-conf/twist.version file so that it records the current Twist version,
 * then reports the old and new values through the migration monitor. getName labels this migration
 * step with the same current version.
 */
package com.thoughtworks.twist.eclipse.migration.versions.common;

import com.thoughtworks.twist.core.utils.FileUtils;
import com.thoughtworks.twist.eclipse.migration.MigrationRunnable;
import com.thoughtworks.twist.eclipse.migration.Migrator;
import com.thoughtworks.twist.eclipse.migration.utils.MigrationUtils;
import com.thoughtworks.twist.eclipse.migration.utils.PropertiesUtil;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;

public final class MigrateToCurrentVersionRunnable implements MigrationRunnable {

    @Override
    public String getName() {
        return "Migrate to " + MigrationUtils.getCurrentTwistVersion();
    }

    @Override
    public void migrate(final IProject project, final Migrator.ProgressMonitor monitor) throws Exception {
        final String versionNo = MigrationUtils.getCurrentTwistVersion();
        final String version = "# Please do not delete or modify this file \ntwist.version = " + versionNo;
        final IFile twistVersion = project.getFile("twist-conf/twist.version");
        // The old value is read before setContents overwrites the file, so the log message can
        // still report it.
        final String existingVersion = new PropertiesUtil(FileUtils.readText(twistVersion.getLocation().toFile()))
                .getPropertyValue("twist.version");

        // The whole file is replaced, so any other properties it held are dropped; force is true,
        // history is not kept, and getBytes uses the platform default charset.
        twistVersion.setContents(new ByteArrayInputStream(version.getBytes()), true, false,
                new NullProgressMonitor());
        monitor.info("Updated project's Twist version number from [" + existingVersion + "] to [" + versionNo + "]");
    }
}

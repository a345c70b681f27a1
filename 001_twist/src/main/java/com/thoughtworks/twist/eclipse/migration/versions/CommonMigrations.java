/*
 * Describes the final migration step, which is offered only when the version recorded in a
 * project's twist-conf/twist.version differs from the running Twist version. The step consists of
 * a single MigrateToCurrentVersionRunnable.
 */
package com.thoughtworks.twist.eclipse.migration.versions;

import com.thoughtworks.twist.core.utils.FileUtils;
import com.thoughtworks.twist.eclipse.migration.MigrationRunnable;
import com.thoughtworks.twist.eclipse.migration.Version;
import com.thoughtworks.twist.eclipse.migration.utils.MigrationUtils;
import com.thoughtworks.twist.eclipse.migration.utils.PropertiesUtil;
import com.thoughtworks.twist.eclipse.migration.versions.common.MigrateToCurrentVersionRunnable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

public class CommonMigrations implements Version {
    
    public MigrationRunnable[] getMigrationRunnables() {
        return new MigrationRunnable[]{ new MigrateToCurrentVersionRunnable() };
    }

    public String getName() {
        return "Update project's version to current Twist version";
    }

    public boolean shouldMigrate(IProject project) {
        // The file is read as properties text, and its `twist.version` value is compared by exact
        // string equality, so any difference, older or newer, triggers migration.
        IFile twistVersion = project.getFile("twist-conf/twist.version");
        String existingVersion = new PropertiesUtil(FileUtils.readText(twistVersion.getLocation().toFile()))
            .getPropertyValue("twist.version");
        String versionNo = MigrationUtils.getCurrentTwistVersion();
        return !existingVersion.equals(versionNo);
    }
}

package com.thoughtworks.twist.eclipse.migration;

import org.eclipse.core.resources.IProject;

/**
 * Implement this class for each migration. 
 *
 */
public interface MigrationRunnable {

    String getName();

    /**
     * Any exception thrown here aborts the whole migration and is rethrown to the caller.
     */
    void migrate(IProject projectToMigrate, Migrator.ProgressMonitor progressMonitor) throws Exception;

}

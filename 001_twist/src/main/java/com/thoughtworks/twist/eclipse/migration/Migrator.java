/*
 * Runs a project's migration by walking the given versions in order and, for each version, running
 * its migration runnables in order through applyVersion and applyMigration. The Eclipse monitor is
 * wrapped in the nested ProgressMonitor, which sends each message both to the Logger and to the
 * monitor's subtask label, so runnables get one object for logging and for checking cancellation.
 * Work is counted as one unit per version. Once the monitor is cancelled, the remaining runnables
 * are skipped. A failing runnable cancels the monitor, logs an abort and rethrows, which ends the
 * whole run.
 */
package com.thoughtworks.twist.eclipse.migration;

import com.thoughtworks.twist.eclipse.migration.utils.Logger;

import java.util.Arrays;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Controls migration of a {@link IProject}. 
 * 
 *
 */
public class Migrator {

    /**
     * Adapter handed to each MigrationRunnable; each logging method writes to the logger and also
     * shows the message as the monitor's current subtask.
     */
    public static class ProgressMonitor {

        private final IProgressMonitor monitor;
        private final Logger logger;

        public ProgressMonitor(IProgressMonitor monitor, Logger logger) {
            this.monitor = monitor;
            this.logger = logger;
        }

        public void debug(String message) {
            logger.debug(message);
            monitor.subTask(message);
        }

        public void error(String message, Exception e) {
            logger.error(message, e);
            monitor.subTask(message + ". Exception was '" + e.getMessage() + "'");
        }

        public void info(String message) {
            logger.info(message);
            monitor.subTask(message);
        }

        public void warn(String message) {
            logger.warn(message);
            monitor.subTask(message);
        }

        /**
         * Cancels the monitor first, so applyMigration skips any further runnable, then logs the
         * error; the caller still rethrows the exception.
         */
        public void abort(Version version, Exception e) {
            monitor.setCanceled(true);
            String msg = "Aborting migration of Twist project to version " + version.getName()
                    + ".  Please see Twist documentation for guidance on manually migrating a project.";
            logger.error(msg, e);
        }

        public boolean isCancelled() {
            return monitor.isCanceled();
        }

    }
    

    public void migrate(IProject project, IProgressMonitor monitor, Version[] applicableVersions) throws Exception {
        ProgressMonitor pmAdaptor = new ProgressMonitor(monitor, Logger.LOG);
        try {
            // Total work equals the number of versions, and applyVersion reports one unit per
            // version; for example, three versions give 3 units.
            monitor.beginTask("Migrating project " + project.getName(), applicableVersions.length);
            pmAdaptor.info("Found migration path [ " + toMigrationPath(applicableVersions) + "]");
            // With no versions the loop below does nothing, and the path logged above reads
            // "None".
            if (applicableVersions.length == 0) {
                pmAdaptor.info("Did not find any migration path. Project '" + project.getName()
                        + "' Needs no migration.");
            }
            for (Version version : applicableVersions) {
                applyVersion(version, project, monitor, pmAdaptor);

            }
        } finally {
            // done() runs even when a runnable throws, so the progress task is closed on both
            // paths.
            monitor.done();
        }
    }
    

    private void applyVersion(Version version, IProject project, IProgressMonitor monitor, ProgressMonitor pmAdaptor)
            throws Exception {
        pmAdaptor.info("**** Migrating to version " + version.getName());
        MigrationRunnable[] migrationRunnables = version.getMigrationRunnables();
        for (MigrationRunnable migrationRunnable : migrationRunnables) {
            applyMigration(version, migrationRunnable, project, monitor, pmAdaptor);
        }
        // Counted after all runnables of the version have been tried; it is still reached after
        // cancellation, because cancelled runnables are skipped rather than thrown.
        monitor.worked(1);
    }

    private void applyMigration(Version version, MigrationRunnable migrationRunnable, IProject project,
            IProgressMonitor monitor, ProgressMonitor pmAdaptor) throws Exception {
        // Cancellation is checked before each runnable starts, not while it runs.
        if (!monitor.isCanceled()) {
            try {
                pmAdaptor.info(migrationRunnable.getName());
                migrationRunnable.migrate(project, pmAdaptor);
            } catch (final Exception e) {
                pmAdaptor.abort(version, e);
                // Rethrown so that migrate stops here and no later runnable or version is applied.
                throw(e);
            }
        }
    }    

    /**
     * Builds a readable path; for example, versions A, B and C give "|--> A -->B -->C", while null
     * or an empty array gives "None".
     */
    private String toMigrationPath(Version[] versions) {
        if (versions == null || versions.length == 0)
            return "None";
        String path = "|--> ";
        Iterator<Version> itr = Arrays.asList(versions).iterator();
        while (itr.hasNext()) {
            Version next = itr.next();
            path += next.getName();
            if (itr.hasNext()) {
                path += " -->";
            }
        }
        return path;
    }    

}

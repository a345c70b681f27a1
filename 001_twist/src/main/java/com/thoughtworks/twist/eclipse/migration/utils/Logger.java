/*
 * Sends each migration message to two places: the plugin log, through TwistMigrationPlugin, and
 * the shared "Migration Console", with a padded level prefix. LOG is the instance Migrator uses,
 * and NONE discards every message.
 */
package com.thoughtworks.twist.eclipse.migration.utils;

import com.thoughtworks.twist.eclipse.migration.TwistMigrationPlugin;

public class Logger {

    public static final Logger LOG = new Logger();

    private Logger() {
    }

    /**
     * Runs whenever a Logger is built, including LOG and NONE, so loading this class already
     * creates or finds the console manager.
     */
    private ConsoleDisplayMgr consoleDisplayMgr = ConsoleDisplayMgr.getInstance("Migration Console");

    public void info(String message) {
        TwistMigrationPlugin.logInfo(message);
        consoleDisplayMgr.println("  Info   : " + message, ConsoleDisplayMgr.MSG_INFORMATION);
    }

    public void debug(String message) {
        TwistMigrationPlugin.logDebug(message);
        // Debug lines share the information stream and its color.
        consoleDisplayMgr.println("  Debug  : " + message, ConsoleDisplayMgr.MSG_INFORMATION);
    }

    public void warn(String message) {
        TwistMigrationPlugin.logWarn(message);
        consoleDisplayMgr.println("  Warning: " + message, ConsoleDisplayMgr.MSG_WARNING);
    }

    public void error(String message, Exception e) {
        TwistMigrationPlugin.logError(message, e);
        consoleDisplayMgr.println("  Error  : " + message, ConsoleDisplayMgr.MSG_ERROR);
    }

    public static final Logger NONE = new Logger() {
        @Override
        public void debug(String message) {
        }

        @Override
        public void error(String message, Exception e) {
        }

        @Override
        public void info(String message) {
        }

        @Override
        public void warn(String message) {
        }
    };
}

/*
 * Static logging helpers that write to the core plugin's log, using its bundle id, as text, as the
 * status plugin id.
 */
package com.thoughtworks.twist.eclipse.migration;

import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class TwistMigrationPlugin {

    public static TwistCorePlugin getInstance() {
        return TwistCorePlugin.getDefault();
    }

    public static void logInfo(String message) {
        getInstance().getLog().log(new Status(IStatus.INFO, "" + getInstance().getBundle().getBundleId(), message));
    }

    public static void logDebug(String message) {
        // Debug messages go to the log at INFO severity, the same as logInfo.
        getInstance().getLog().log(new Status(IStatus.INFO, "" + getInstance().getBundle().getBundleId(), message));
    }
    
    public static void logError(String message, Exception e) {
        getInstance().getLog().log(new Status(IStatus.ERROR, "" + getInstance().getBundle().getBundleId(), message, e));
    }
    
    public static void logWarn(String message) {
        getInstance().getLog().log(new Status(IStatus.WARNING, "" + getInstance().getBundle().getBundleId(), message));
    }

}

/*
 * Switches the Eclipse workspace's auto-build setting by reading the workspace description,
 * changing it and writing it back, and can run a task with auto-build turned off.
 */
package com.thoughtworks.twist.eclipse.core.code;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

public class TwistBuildManager {

    public static void disableAutomaticBuild() {
        enableAutoBuild(false);
    }

    public static void enableAutomaticBuild() {
        enableAutoBuild(true);
    }

    private static void enableAutoBuild(boolean enable) {
        try {
            IWorkspace ws = ResourcesPlugin.getWorkspace();
            IWorkspaceDescription desc = ws.getDescription();
            desc.setAutoBuilding(enable);
            ws.setDescription(desc);
        } catch (CoreException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Auto-build is switched back on in finally however r ends, even if it was off before the
     * call, and any exception from r comes back wrapped in a RuntimeException.
     */
    public static void invokeWithBuildDisabled(Runnable r) {
        try {
            disableAutomaticBuild();
            r.run();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            enableAutomaticBuild();
        }
    }
}

package com.thoughtworks.twist.eclipse.migration;

import org.eclipse.ui.IStartup;

/**
 * Nothing runs at startup; the class only satisfies the extension point.
 */
public class MigrationPluginStartup implements IStartup {

    @Override
    public void earlyStartup() {
    }

}

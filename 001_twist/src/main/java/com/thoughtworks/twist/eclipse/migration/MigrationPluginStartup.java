package com.thoughtworks.twist.eclipse.migration;

import com.thoughtworks.twist.eclipse.ui.migration.ProjectAutoMigrator;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.IStartup;

/**
 * At startup, lets ProjectAutoMigrator offer migration whenever a project is opened.
 */
public class MigrationPluginStartup implements IStartup {

    @Override
    public void earlyStartup() {
        ResourcesPlugin.getWorkspace().addResourceChangeListener(ProjectAutoMigrator.getDefault());
    }

}

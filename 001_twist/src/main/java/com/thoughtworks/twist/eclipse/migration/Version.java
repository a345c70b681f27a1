package com.thoughtworks.twist.eclipse.migration;

import org.eclipse.core.resources.IProject;

/**
 * Represents a version of a Twist project. 
 *
 */
public interface Version {

    MigrationRunnable[] getMigrationRunnables();

    boolean shouldMigrate(IProject project);

    String getName();
    
}

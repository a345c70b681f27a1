/*
 * Unchecked exception carrying only a message; PropertiesUtil throws it when an edit by property
 * name cannot be done.
 */
package com.thoughtworks.twist.eclipse.migration;

public class MigrationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public MigrationException(String message) {
        super(message);
    }
}

/*
 * Exposes a chosen source folder and package name as plain strings.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.common;

public interface SourceContainerAndPackageFragmentProvider {

    String getSourceContainerName();

    String getPackageName();

}

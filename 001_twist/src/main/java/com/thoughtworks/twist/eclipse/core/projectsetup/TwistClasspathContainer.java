/*
 * JDT classpath container that returns the path, entries and description passed to its
 * constructor. Its kind is always application. The fields are final, but the entry array is stored
 * and returned as given, so whoever passes it in can still change its contents.
 */
package com.thoughtworks.twist.eclipse.core.projectsetup;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;

public class TwistClasspathContainer
        implements IClasspathContainer {

    private final IClasspathEntry fEntries[];
    private final IPath           fPath;
    private final String          description;

    public TwistClasspathContainer(IPath path,
                                   IClasspathEntry[] entries,
                                   String description) {
        fPath = path;
        // The array is kept by reference, not copied.
        fEntries = entries;
        this.description = description;
    }

    public IClasspathEntry[] getClasspathEntries() {
        return fEntries;
    }

    public String getDescription() {
        return description;
    }

    public int getKind() {
        // K_APPLICATION marks the entries as application libraries rather than a system library or
        // default JRE.
        return (IClasspathContainer.K_APPLICATION);
    }

    public IPath getPath() {
        return fPath;
    }

}

/*
 * Turns a Java project's raw class path into a list of paths. Container entries are expanded into
 * their own entries, except the JRE container. Source entries contribute their output folder as an
 * absolute location, and library entries are added as given. Entries of any other kind are
 * skipped.
 */
package com.thoughtworks.twist.driver.swtbot.launcher;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.launching.JavaRuntime;

public class ClasspathCreator {

    private final IJavaProject project;

    public ClasspathCreator(IJavaProject project) {
        this.project = project;
    }

    public ArrayList<IPath> getClassPath() throws JavaModelException {
        IClasspathEntry[] rawClasspath = project.getRawClasspath();
        ArrayList<IPath> paths = new ArrayList<IPath>();
        for (IClasspathEntry e : rawClasspath) {
            if (e.getEntryKind() == IClasspathEntry.CPE_CONTAINER) {
                addContainer(project, paths, e);
            } else if (e.getEntryKind() == IClasspathEntry.CPE_SOURCE) {
                addOutputLocation(project, paths, e);
            } else if (e.getEntryKind() == IClasspathEntry.CPE_LIBRARY) {
                paths.add(e.getPath());
            }
        }
        return paths;
    }

    private void addOutputLocation(IJavaProject project, ArrayList<IPath> paths, IClasspathEntry e) throws JavaModelException {
        // A source entry without its own output folder uses the project's default output location.
        IPath output = e.getOutputLocation();
        if (output == null) {
            output = project.getOutputLocation();
        }
        // The output path is workspace-relative and starts with the project name. Dropping that
        // segment and appending the rest to the project's disk location gives an absolute path:
        // /proj/bin with location /ws/proj becomes /ws/proj/bin.
        paths.add(project.getProject().getLocation().append(output.removeFirstSegments(1)));
    }

    private void addContainer(IJavaProject project, ArrayList<IPath> paths, IClasspathEntry e) throws JavaModelException {
        // The JRE container is left out, so the JDK's own libraries are not listed.
        if (!e.getPath().segment(0).equals(JavaRuntime.JRE_CONTAINER)) {
            IClasspathContainer container = JavaCore.getClasspathContainer(e.getPath(), project);
            paths.addAll(getPathsInContainer(container));
        }
    }

    private List<IPath> getPathsInContainer(IClasspathContainer container) {
        ArrayList<IPath> result = new ArrayList<IPath>();
        // Only one level is expanded: entries inside the container are added by path without
        // checking their kind.
        for (IClasspathEntry e : container.getClasspathEntries()) {
            result.add(e.getPath());
        }
        return result;
    }
}

/*
 * Adds the Java language classpath container to an existing project. migrate initializes the
 * container for its path, appends a container entry for that path to the raw classpath, sets the
 * new classpath and saves the project. Any failure is rethrown as a RuntimeException.
 */
package com.thoughtworks.twist.language.java;

import com.thoughtworks.twist.language.core.LanguageMigration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

public class InitJavaContainer implements LanguageMigration {

    public static final String JAVA_LIBRARY_ID = "com.thoughtworks.twist.language.JAVA";

    /**
     * Built from the same identifier string as
     * JavaClasspathContainerInitializer.JAVA_DEFAULT_PATH, so both name one container path.
     */
    private final IPath JAVA_DEFAULT_PATH = new Path(JAVA_LIBRARY_ID);

    public void migrate(IProject project) {
        IJavaProject javaProject = JavaCore.create(project);
        try {
            new JavaClasspathContainerInitializer().initialize(JAVA_DEFAULT_PATH, javaProject);
            IClasspathEntry[] rawClasspath = javaProject.getRawClasspath();
            // The array is copied into an ArrayList because Arrays.asList is fixed-size and cannot
            // take the new entry.
            List<IClasspathEntry> classpath = new ArrayList<IClasspathEntry>(Arrays.asList(rawClasspath));
            classpath.add(JavaCore.newContainerEntry(JAVA_DEFAULT_PATH));
            javaProject.setRawClasspath(classpath.toArray(new IClasspathEntry[0]), null);
            javaProject.save(null, true);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}

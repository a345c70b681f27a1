/*
 * Supplies the Java language classpath container and accepts only a path of exactly one segment
 * equal to the library identifier. createContainer gathers entries from the listed dependency
 * bundles, any additional bundles for the project, the plugin's own bundle as used in workspace
 * development, and a common language entry. It then wraps them in a TwistClasspathContainer
 * described as Java Language Support.
 */
package com.thoughtworks.twist.language.java;

import com.thoughtworks.twist.eclipse.core.projectsetup.TwistClasspathContainer;
import com.thoughtworks.twist.language.common.AbstractTwistClasspathContainerInitializer;
import com.thoughtworks.twist.language.common.TwistCoreJavaClasspathContainerInitializer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;

public class JavaClasspathContainerInitializer extends AbstractTwistClasspathContainerInitializer {

    public static final String JAVA_LIBRARY_ID = "com.thoughtworks.twist.language.JAVA";

    public static final IPath JAVA_DEFAULT_PATH = new Path(JAVA_LIBRARY_ID);

    public String getDescription(IPath containerPath, IJavaProject project) {
        return "Java Language Support";
    }

    public boolean isValidClasspathContainer(IPath path) {
        // com.thoughtworks.twist.language.JAVA as a single segment is valid; a null path or one
        // with another segment is not.
        if (path != null && path.segmentCount() == 1 && JAVA_LIBRARY_ID.equals(path.segment(0))) {
            return true;
        }
        return false;
    }

    @Override
    protected String[] getDependencyBundles() {
        // These bundle names are turned into classpath entries by createContainer.
        return new String[] { "org.slf4j", "org.apache.commons.lang" };
    }

    @Override
    public String getPluginId() {
        return "com.thoughtworks.twist.language.java";
    }

    @Override
    protected IClasspathContainer createContainer(IPath containerPath, IJavaProject project) {
        List<IClasspathEntry> entries = new ArrayList<IClasspathEntry>();
        // Entry order follows the calls: dependency bundles first, then additional bundles, then
        // plugin entries, and last the common language entry, which is added to the list in place.
        entries.addAll(TwistCoreJavaClasspathContainerInitializer.getBundleClasspaths(getDependencyBundles()));
        entries.addAll(getAdditionalBundles(project));
        entries.addAll(workspacePluginForDevelopment(project,
                TwistCoreJavaClasspathContainerInitializer.getBundleClasspath(getPluginId()), getPluginId(),
                getPluginBundle()));
        addCommonLanguageEntry(entries, project.getProject());
        return new TwistClasspathContainer(containerPath, entries.toArray(new IClasspathEntry[0]),
                getDescription(containerPath, project));
    }

}

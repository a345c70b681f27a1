/*
 * A wizard page for the Java classpath container. The constructor presets the page's container
 * entry to the default Java container path. The overrides supply that path plus empty default
 * version and label texts. The version label shows the version of the running plugin bundle.
 */
package com.thoughtworks.twist.language.java;

import com.thoughtworks.twist.eclipse.core.AbstractTwistClasspathContainerPage;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.JavaCore;

public class ClasspathContainerPage extends AbstractTwistClasspathContainerPage {

    public ClasspathContainerPage() {
        super("Java Classpath", "Configure Frankenstein Classpath", null);
        containerEntry = JavaCore.newContainerEntry(JavaClasspathContainerInitializer.JAVA_DEFAULT_PATH);
    }

    @Override
    protected IPath defaultContainerPath() {
        return JavaClasspathContainerInitializer.JAVA_DEFAULT_PATH;
    }

    @Override
    protected String defaultVersion() {
        return "";
    }

    @Override
    protected String labelText() {
        return "";
    }

    @Override
    protected String versionLabel() {
        return Activator.getDefault().getBundle().getVersion().toString();
    }

}

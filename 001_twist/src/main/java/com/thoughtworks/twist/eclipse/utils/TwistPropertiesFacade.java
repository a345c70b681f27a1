/*
 * Gives access to a project's twist.properties, loading it on first use. Each public method calls
 * checkPropertiesLoaded, which loads only while properties is still null, so a missing file is
 * looked up and logged again on each call. Lookup and parse failures become a RuntimeException.
 */
package com.thoughtworks.twist.eclipse.utils;

import com.thoughtworks.twist.core.TwistProperties;
import com.thoughtworks.twist.eclipse.core.Loggers;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/** Lazily loads the twist.properties found in a project's source path. */
public class TwistPropertiesFacade {

    private TwistProperties properties;
    private final IProject project;

    public TwistPropertiesFacade(IProject project) {
        this.project = project;
    }

    private void loadProperties(IProject project) {
        try {
            IFile twistProperties = TwistCorePlugin.getDefault().getTwistWorkspace().findInSource(project, "twist.properties");
            // When the file is missing, properties stays null and the else branch below logs it.
            if (twistProperties != null && twistProperties.exists()) {
                String twistPropertiesFilePath = twistProperties.getLocation().toOSString();
                properties = TwistProperties.initialize(twistPropertiesFilePath);
            } else {
                Loggers.EXECUTION_UI.info("Unable to find any twist property file in source path.");
            }

        } catch (Exception exception) {
            throw new RuntimeException("Unable to read twist.properties from source path", exception);
        }
    }

    public boolean containsKey(String key) {
        checkPropertiesLoaded();
        // Returns false instead of failing when no properties file was found.
        return properties != null && properties.containsKey(key);
    }

    private void checkPropertiesLoaded() {
        if (properties == null) {
            loadProperties(project);
        }
    }

    public File htmlReportFolder() {
        checkPropertiesLoaded();
        String reportFolderName = properties.getLocalReportsDirectory();
        File reportFolderFile = new File(reportFolderName);
        // An absolute setting is used as it is; a relative one such as reports, under a project at
        // /ws/demo, becomes /ws/demo/reports.
        if (reportFolderFile.isAbsolute()) {
            return reportFolderFile;
        }
        return new File(project.getLocation().toFile(), reportFolderName);
    }

    public void reload() {
        // After a first load this rereads the file; if nothing was loaded yet, the file is read
        // twice.
        checkPropertiesLoaded();
        loadProperties(project);
    }

    public TwistProperties getProperties() {
        checkPropertiesLoaded();
        // May be null when the project has no twist.properties.
        return properties;
    }

}

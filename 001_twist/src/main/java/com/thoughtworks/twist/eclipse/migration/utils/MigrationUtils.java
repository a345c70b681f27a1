/*
 * Static helpers used in migration. They resolve a resource from a workbench selection, write a
 * DOM tree to an indented XML file, and read the running plugin's bundle version and a project's
 * stored version. They also compare a stored version string against a given major, minor and build
 * number.
 */
package com.thoughtworks.twist.eclipse.migration.utils;

import com.thoughtworks.twist.core.utils.FileUtils;
import com.thoughtworks.twist.core.utils.StringUtils;
import com.thoughtworks.twist.core.utils.TwistVersion;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.migration.versions.MigrationToGA;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.w3c.dom.Node;

public class MigrationUtils {

    /**
     * Version reported for a project that has no twist.version file.
     */
    public static final String UNKNOWN_VERSION = "unknown";

    /**
     * Looks only at the first element. A resource is returned as is, and an adaptable is asked for
     * an IResource adapter. A non-structured selection, an empty one (first element null) or any
     * other element gives null.
     */
    public static IResource extractSelection(ISelection sel) {
       if (!(sel instanceof IStructuredSelection))
          return null;
       IStructuredSelection ss = (IStructuredSelection) sel;
       Object element = ss.getFirstElement();
       if (element instanceof IResource)
          return (IResource)element;
       if (!(element instanceof IAdaptable))
          return null;
       IAdaptable adaptable = (IAdaptable)element;
       Object adapter = adaptable.getAdapter(IResource.class);
       return (IResource) adapter;
     }

    /**
     * The indent-amount output property asks for a three-space indent from transformers that
     * honour it.
     */
    public static void printToFile(File outputFile, Node dom) throws FileNotFoundException, TransformerException {
        Transformer tr = TransformerFactory.newInstance().newTransformer();
        tr.setOutputProperty(OutputKeys.INDENT, "yes");
        tr.setOutputProperty(OutputKeys.METHOD, "xml");
        tr.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "3");
    
        // send DOM to file
        tr.transform(new DOMSource(dom), 
                             new StreamResult(new FileOutputStream(outputFile)));
    }

    public static String getCurrentTwistVersion() {
        // Reads the Bundle-Version header from the core plugin's manifest.
        return (String) TwistCorePlugin.getDefault().getBundle().getHeaders().get("Bundle-Version");
    }

    /**
     * Parses the project's twist-conf/twist.version file as properties and returns its
     * twist.version entry. A missing file gives UNKNOWN_VERSION, and a file without that key gives
     * null.
     */
    public static String getProjectVersion(IProject project) {
        IFile file = project.getFile("twist-conf/twist.version");
        if (!file.exists()) {
            MigrationToGA.LOG.debug("Did not find twist-conf/twist.version file. Not migrating {} to GA", project.getName());
            return UNKNOWN_VERSION;
        }
        String version = new PropertiesUtil(FileUtils.readText(file.getLocation().toFile())).getPropertyValue("twist.version"); 
        return version;
    }

    /**
     * True only on an exact match: major and minor are compared as strings and build through
     * getBuildNoQualifier, while empty or unparseable input gives false. For example, a parsed
     * version with major "1", minor "0" and build 5 matches ("1", "0", 5) but not ("1", "0", 6).
     */
    public static boolean isProjectVersion(String version, String major, String minor, int buildNumber) {
        MigrationToGA.LOG.debug("Checking if project is of version [{}.{}.{}]",
                new Object[] { major, minor, Integer.valueOf(buildNumber) });
        if (StringUtils.isEmpty(version)) {
            return false;
        }
        TwistVersion projectVersion = TwistVersion.parseVersion(version);
        // Compared by identity, so this depends on parseVersion returning that very constant for
        // input it cannot read.
        if (projectVersion == TwistVersion.UNKNOWN_VERSION) {
            return false;
        }
        if (!(major.equals(projectVersion.getMajorVersion()))
            || !(minor.equals(projectVersion.getMinorVersion()))) {
            return false;
        }
        if (projectVersion.getBuildNoQualifier() == buildNumber) {
            return true;
        }
        return false;
    }

    /**
     * Guards the same empty and unknown cases as isProjectVersion, then leaves the comparison
     * itself to TwistVersion.isWithin.
     */
    public static boolean isProjectVersionBelow(String version, String major, String minor, int buildNumber) {
        MigrationToGA.LOG.debug("Checking if project is of version [{}.{}.{}]",
                new Object[] { major, minor, Integer.valueOf(buildNumber) });
        if (StringUtils.isEmpty(version)) {
            return false;
        }
        TwistVersion projectVersion = TwistVersion.parseVersion(version);
        if (projectVersion == TwistVersion.UNKNOWN_VERSION) {
            return false;
        }
        return projectVersion.isWithin(major, minor, buildNumber);
    }
}

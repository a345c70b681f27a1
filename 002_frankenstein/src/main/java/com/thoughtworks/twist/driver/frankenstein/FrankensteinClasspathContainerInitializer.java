/*
 * Describes the driver's classpath container, identified by a two-segment path made of the library
 * ID and a version. It defaults to version 0.7.6 and pulls in one dependency bundle, with no extra
 * bundles for any project. The AbstractDriverContainerInitializer base calls these hooks.
 */
package com.thoughtworks.twist.driver.frankenstein;

import com.thoughtworks.twist.driver.common.AbstractDriverContainerInitializer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;

public class FrankensteinClasspathContainerInitializer extends
    AbstractDriverContainerInitializer {

  public static final String FRANKENSTEIN_VERSION = "0.7.6";
  public static final String FRANKENSTEIN_LIBRARY_ID = "com.thoughtworks.twist.driver.FRANKENSTEIN";
  /**
   * Reads com.thoughtworks.twist.driver.FRANKENSTEIN/0.7.6, the same shape ClasspathContainerPage
   * builds from a typed version.
   */
  public static final IPath FRANKENSTEIN_DEFAULT_PATH = new Path(
      FRANKENSTEIN_LIBRARY_ID).append(FRANKENSTEIN_VERSION);

  public String getDescription(IPath containerPath, IJavaProject project) {
    return "Frankenstein";
  }

  public boolean isValidClasspathContainer(IPath plugin) {
    // Accepts any version in the second segment: ID/0.7.6 and ID/1.0 pass, while a null path, the
    // bare ID or ID/0.7.6/x fail.
    if (plugin != null && plugin.segmentCount() == 2
        && FRANKENSTEIN_LIBRARY_ID.equals(plugin.segment(0))) {
      return true;
    }
    return false;
  }

  protected String[] getDependencyBundles() {
    return new String[] { "com.thoughtworks.twist.frankenstein" };
  }

  public String getPluginId() {
    return Activator.PLUGIN_ID;
  }

  public String description() {
    return "Frankenstein";
  }

  protected List<IPath> getAdditionalBundles(IProject project) {
    // A new, empty list on each call.
    return new ArrayList<IPath>();
  }

  public IPath getPluginPath() {
    return FRANKENSTEIN_DEFAULT_PATH;
  }

}

/*
 * Configures the driver's classpath container on a wizard page. The title, description and icon go
 * to the base page. The entry starts at the default path, and the hooks supply the label texts,
 * the default version, and the path built from the version the user types.
 */
package com.thoughtworks.twist.driver.frankenstein;

import com.thoughtworks.twist.eclipse.core.AbstractTwistClasspathContainerPage;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.JavaCore;

public class ClasspathContainerPage extends
    AbstractTwistClasspathContainerPage {

  public ClasspathContainerPage() {
    // Needs the plug-in to be started, since getDefault is null otherwise.
    super("Frankenstein Classpath",
        "Configure Frankenstein Classpath", Activator.getDefault()
            .getTwistImageRegistry().getDescriptor(
                TwistImageRegistry.FRANKENSTEIN_ICON));
    this.containerEntry = JavaCore
        .newContainerEntry(FrankensteinClasspathContainerInitializer.FRANKENSTEIN_DEFAULT_PATH);
  }

  protected IPath defaultContainerPath() {
    // Example: typing 0.7.6 gives com.thoughtworks.twist.driver.FRANKENSTEIN/0.7.6.
    return new Path(FrankensteinClasspathContainerInitializer.FRANKENSTEIN_LIBRARY_ID).append(versionNumber.getText());
  }

  protected String defaultVersion() {
    return FrankensteinClasspathContainerInitializer.FRANKENSTEIN_VERSION;
  }

  protected String labelText() {
    return "Configure the versions of frankenstein that you want to use";
  }

  protected String versionLabel() {
    return "Frankenstein Version";
  }

}

/*
 * Plugs the driver's container initializer into the generic base, which obtains it from the single
 * hook below as a new instance on each call.
 */
package com.thoughtworks.twist.driver.frankenstein;

import com.thoughtworks.twist.driver.common.AbstractDriverClasspathContainerInitializer;
import com.thoughtworks.twist.driver.core.ContainerInitializer;

public class FrankensteinDriverClasspathContainerInitializer extends AbstractDriverClasspathContainerInitializer {

  protected ContainerInitializer getDriverContainerInitializer() {
    return new FrankensteinClasspathContainerInitializer();
  }

}

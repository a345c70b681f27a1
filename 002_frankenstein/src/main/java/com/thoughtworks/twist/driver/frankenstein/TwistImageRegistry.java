/*
 * Registers the driver's one icon under FRANKENSTEIN_ICON, the key ClasspathContainerPage asks
 * for. initialize runs when the Activator sets up the plug-in's image registry.
 */
package com.thoughtworks.twist.driver.frankenstein;

import com.thoughtworks.twist.eclipse.core.AbstractImageRegistry;

import org.eclipse.jface.resource.ImageRegistry;
import org.osgi.framework.Bundle;

public class TwistImageRegistry extends AbstractImageRegistry {

	public static final String FRANKENSTEIN_ICON	= "frankenstein_icon";

	public TwistImageRegistry(ImageRegistry imageRegistry, Bundle bundle) {
		super(imageRegistry, bundle);
	}

	protected void initialize() {
		register(FRANKENSTEIN_ICON, "icons/frankenstein_icon.png");
	}
}

/*
 * Serves as the plug-in's bundle activator: start publishes the running instance through a static
 * field so getDefault can reach it, and stop clears that field before the bundle shuts down. The
 * image registry wrapper is built lazily on first request, and initializeImageRegistry routes the
 * platform's registry setup through it so the icon gets registered.
 */
package com.thoughtworks.twist.driver.frankenstein;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.thoughtworks.twist.driver.frankenstein";
	public static final String FRANKENSTEIN_HOME = "FRANKENSTEIN_HOME";
	public static final String FRANKENSTEIN_SRC_HOME = "FRANKENSTEIN_SRC_HOME";
	public static final String FRANKENSTEIN_DRIVER = "FRANKENSTEIN_DRIVER";
	public static final String FRANKENSTEIN_DRIVER_SRC = "FRANKENSTEIN_DRIVER_SRC";

	/**
	 * Null before start and after stop, so getDefault returns null outside the bundle's active
	 * period.
	 */
	private static Activator plugin;
	private TwistImageRegistry twistImageRegistry;

	public Activator() {
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	public TwistImageRegistry getTwistImageRegistry() {
		if (twistImageRegistry == null) {
			twistImageRegistry = new TwistImageRegistry(getImageRegistry(),
					getBundle());
		}
		return twistImageRegistry;
	}

	protected void initializeImageRegistry(ImageRegistry imageRegistry) {
		getTwistImageRegistry().initialize();
	}

}

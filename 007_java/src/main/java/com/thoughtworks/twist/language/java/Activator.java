package com.thoughtworks.twist.language.java;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The Java language plug-in.
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.thoughtworks.twist.language.java";

	private static Activator plugin;

	public Activator() {
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The shared instance is set only after the base class has started, so getDefault()
		// returns null before start and after stop.
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		// Cleared before the base class stops, so getDefault() already returns null while
		// stopping.
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}
}

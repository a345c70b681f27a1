/*
 * Provides a lazily created singleton that forwards requests for registries, the template store,
 * preferences, logging and error dialogs to the TwistCorePlugin default instance. It keeps no
 * state besides the singleton reference, so each getter returns whatever the core plugin holds at
 * that moment.
 */
package com.thoughtworks.twist.eclipse.ui;

import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.TwistImageRegistry;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.persistence.TemplateStore;

public class TwistPlugin {

    public static final String ID_PLUGIN = "com.thoughtworks.twist.core";

    private static TwistPlugin plugin;

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized TwistPlugin getDefault() {
        if (plugin == null) {
            plugin = new TwistPlugin();
            }
        return plugin;
    }

    /**
     * Static, like displayError, so callers can log without first obtaining the singleton.
     */
    public static void log(int status, String message, Throwable e) {
        TwistCorePlugin.log(status, message, e);
    }

	public ContextTypeRegistry getContextTypeRegistry() {
	    return TwistCorePlugin.getDefault().getContextTypeRegistry();
	}

	public TemplateStore getTemplateStore() {
	    return TwistCorePlugin.getDefault().getTemplateStore();
	}

	public TwistImageRegistry getTwistImageRegistry() {
	    return TwistCorePlugin.getDefault().getTwistImageRegistry();
	}

	public static void displayError(String title, String message,
	        Throwable targetException) {
        TwistCorePlugin.displayError(title, message, targetException);
    }

    public ImageRegistry getImageRegistry() {
        return TwistCorePlugin.getDefault().getImageRegistry();
    }

	public IPreferenceStore getPreferenceStore() {
	    return TwistCorePlugin.getDefault().getPreferenceStore();
	}

	/**
	 * Saves the core plugin's preferences, which are the same store getPreferenceStore returns
	 * here.
	 */
	public void savePluginPreferences() {
	    TwistCorePlugin.getDefault().savePluginPreferences();
	}

}

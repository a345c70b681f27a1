/*
 * Loads the editors message bundle once, during class initialization, and hands every caller that
 * same shared ResourceBundle.
 */
package com.thoughtworks.twist.eclipse.ui.editors;

import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.thoughtworks.twist.eclipse.ui.editors.messages";

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static ResourceBundle getBundle() {
        return RESOURCE_BUNDLE;
    }
}

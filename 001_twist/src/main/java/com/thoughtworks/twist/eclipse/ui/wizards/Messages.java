/*
 * Looks up wizard UI strings in a resource bundle loaded once when the class initialises; a key
 * missing from the bundle comes back wrapped in exclamation marks, so "Foo" yields "!Foo!".
 */
package com.thoughtworks.twist.eclipse.ui.wizards;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

class Messages {

    private static final String BUNDLE_NAME = "com.thoughtworks.twist.eclipse.ui.wizards.messages";

    private static final ResourceBundle RESOURCE_BUNDLE =
        ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}

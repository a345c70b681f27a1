/*
 * Builds error-severity Status objects under the com.thoughtworks.twist.core plug-in id, taking
 * the message from the exception or from the caller.
 */
package com.thoughtworks.twist.eclipse.core;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class UIUtils {
    public static Status createErrorStatus(Exception e) {
        return new Status(IStatus.ERROR, "com.thoughtworks.twist.core", e.getMessage(), e);
    }

    public static Status createErrorStatus(String aMessage, Exception e) {
        return new Status(IStatus.ERROR, "com.thoughtworks.twist.core", aMessage, e);
    }

}

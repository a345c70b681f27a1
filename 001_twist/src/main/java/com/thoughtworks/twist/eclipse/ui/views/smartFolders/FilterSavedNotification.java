/*
 * A single-method callback that receives a filter expression string.
 */
package com.thoughtworks.twist.eclipse.ui.views.smartFolders;

public interface FilterSavedNotification {
    void filterUpdatedAs(String filterExpression);
}

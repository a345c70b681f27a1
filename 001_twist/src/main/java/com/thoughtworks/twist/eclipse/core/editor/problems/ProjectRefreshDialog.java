/*
 * Shows at most one out-of-sync information dialog at a time, scheduled on the SWT display thread.
 */
package com.thoughtworks.twist.eclipse.core.editor.problems;

import com.thoughtworks.twist.eclipse.core.utils.SWTUtils;

import org.eclipse.jface.dialogs.MessageDialog;

public class ProjectRefreshDialog {

    private volatile boolean isOpen = false;

    public void askForProjectRefresh() {
        // Requests made while a dialog is pending or open are dropped, not queued.
        if (isOpen) {
            return;
        }
        isOpen = true;
        SWTUtils.display().asyncExec(new Runnable() {
            public void run() {
                MessageDialog
                        .openInformation(
                                SWTUtils.getActiveWorkbenchWindow().getShell(),
                                "Project out of sync",
                                "Your Twist project is out of sync.\nPlease refresh the project manually.\n(Right click on your project, and then select 'Refresh')");
                // Reset only after openInformation returns, which happens when the user closes the
                // modal dialog.
                isOpen = false;
            }
        });
    }

}

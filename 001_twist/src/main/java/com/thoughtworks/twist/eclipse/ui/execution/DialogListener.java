/*
 * Callback for the two ways a dialog can be closed: OK or cancel.
 */
package com.thoughtworks.twist.eclipse.ui.execution;

public interface DialogListener {

    void okPressed();

    void cancelPressed();

}

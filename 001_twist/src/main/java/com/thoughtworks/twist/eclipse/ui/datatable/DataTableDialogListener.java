/*
 * Callback for the data table creation dialog, where OK hands over the chosen flow action.
 */
package com.thoughtworks.twist.eclipse.ui.datatable;

public interface DataTableDialogListener {
    public void okPressed(DataTableFlowAction action);
    public void cancelPressed();
}

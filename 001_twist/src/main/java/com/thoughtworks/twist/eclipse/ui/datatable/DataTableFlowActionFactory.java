/*
 * Maps the dialog's two choices, whether to populate the view and whether to merge duplicates, to
 * one of four DataTableFlowAction implementations, with a new instance on every call.
 */
package com.thoughtworks.twist.eclipse.ui.datatable;

public class DataTableFlowActionFactory {

    public static DataTableFlowAction createAction(boolean populateView, boolean mergeDuplicates) {
        if (populateView) {
            if (mergeDuplicates) {
                return new PopulateAndMergeAction();
            } else {
                return new PopulateAndDontMergeAction();
            }
        } else {
            if (mergeDuplicates) {
                return new DontPopulateButMergeAction();
            } else {
                return new DontPopulateAndDontMergeAction();
            }
        }
    }

}

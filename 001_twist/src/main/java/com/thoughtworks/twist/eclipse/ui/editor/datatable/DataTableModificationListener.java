/*
 * Callback for a data table change, which receives the table and an int selection.
 */
package com.thoughtworks.twist.eclipse.ui.editor.datatable;

import com.thoughtworks.twist.core.datatable.DataTable;

public interface DataTableModificationListener {
    void tableChanged(DataTable table, int selection);
}

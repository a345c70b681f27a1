/*
 * Events from the parameter table view: it was hidden, it hit an error, the parameter selection
 * changed, or a table was requested.
 */
package com.thoughtworks.twist.eclipse.ui.datatable;

import com.thoughtworks.twist.eclipse.ui.views.ClickedParameter;

import java.util.List;

public interface DataTableViewListener {
    public void parameterTableViewHidden();

    public void handleError(String errorCondition);

    public void parameterSelected(List<ClickedParameter> parameters);

    public void createDataTable(ParameterTableModel parameterTableModel);
}

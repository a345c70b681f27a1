/*
 * Strategy for building the parameter table: setUpView prepares the view, and addParameter decides
 * how a clicked parameter enters the model.
 */
package com.thoughtworks.twist.eclipse.ui.datatable;

import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.ui.views.ClickedParameter;

public interface DataTableFlowAction {

    ParameterTableView setUpView(Editor editor);

    ParameterTableModel addParameter(ClickedParameter clickedParameter, ParameterTableModel parameterTableModel);

}

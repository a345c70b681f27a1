/*
 * Flow action that starts with an empty table view and adds each clicked parameter as its own
 * column, named Param0, Param1 and so on, with one counter per instance.
 */
package com.thoughtworks.twist.eclipse.ui.datatable;

import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.ui.views.ClickedParameter;

public class DontPopulateAndDontMergeAction implements DataTableFlowAction {

    private int count = 0;

    public ParameterTableView setUpView(Editor editor) {
        ParameterTableView parameterTableView = createActualView(ParameterTableView.getView(editor));
        return parameterTableView;
    }

    ParameterTableView createActualView(ParameterTableView parameterTableView) {
        parameterTableView.initialize();
        parameterTableView.dataTableAction(this);
        return parameterTableView;
    }

    public ParameterTableModel addParameter(ClickedParameter clickedParameter, ParameterTableModel model) {
        // A parameter the model already holds is ignored and the counter does not move, so column
        // names stay consecutive, for example Param0 then Param1.
        if(!model.contains(clickedParameter)) {
            model.addParameter(new SelectedParameter(name(count++), clickedParameter));
        }
        return model;
    }

    private String name(int i) {
        return "Param"+i;
    }

}

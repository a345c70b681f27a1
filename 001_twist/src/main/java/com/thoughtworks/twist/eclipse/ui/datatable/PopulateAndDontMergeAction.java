/*
 * Fills the table with one row per parameter in the editor's scenario, never grouping equal
 * values, and names the rows Param0, Param1 and so on from a counter that keeps rising across
 * setUpView and later clicks.
 */
package com.thoughtworks.twist.eclipse.ui.datatable;

import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.ui.views.ClickedParameter;

import java.util.ArrayList;
import java.util.List;

public class PopulateAndDontMergeAction implements DataTableFlowAction {
    /**
     * Shared by bulk filling and single clicks so names stay unique within one action; three
     * scenario parameters take Param0 to Param2, and the next click gets Param3.
     */
    private int count = 0;

    public ParameterTableView setUpView(Editor editor) {
        ParameterTableView parameterTableView = ParameterTableView.getView(editor);
        parameterTableView.initialize();
        parameterTableView.dataTableAction(this);
        List<SelectedParameter> selectedParams = getAllParameters(SelectedParameter.selectAll(editor.getScenario()));
        parameterTableView.setInput(selectedParams);
        // setInput shows the new list, then parameterClicked appends the same rows to the
        // controller's model and resets the input to the model's list.
        parameterTableView.parameterClicked(selectedParams);
        return parameterTableView;
    }

    List<SelectedParameter> getAllParameters(List<ClickedParameter> allParams) {
        List<SelectedParameter> selectedParams = new ArrayList<SelectedParameter>();
        for (ClickedParameter clickedParameter : allParams) {
            selectedParams.add(new SelectedParameter(name(count++), clickedParameter));
        }
        return selectedParams;
    }

    private String name(int i) {
        return "Param" + i;
    }

    public ParameterTableModel addParameter(ClickedParameter clickedParameter, ParameterTableModel model) {
        // A click that some row already holds is ignored, and the counter advances only when a row
        // is added.
        if (!model.contains(clickedParameter))
            model.addParameter(new SelectedParameter(name(count++), clickedParameter));
        return model;
    }
}

/*
 * Flow action that starts with an empty table but, at setup, groups every parameter in the
 * scenario by its value, so clicking one occurrence adds the whole group as one column. setUpView
 * must run before addParameter, because only setUpView, through mergeAllDuplicates, creates
 * parameterMap.
 */
package com.thoughtworks.twist.eclipse.ui.datatable;

import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.ui.views.ClickedParameter;

import java.util.HashMap;
import java.util.List;

public class DontPopulateButMergeAction implements DataTableFlowAction {

    private HashMap<String, SelectedParameter> parameterMap;
    private int count = 0;

    public ParameterTableView setUpView(Editor editor) {
        ParameterTableView parameterTableView = ParameterTableView.getView(editor);
        List<ClickedParameter> allParams = SelectedParameter.selectAll(editor.getScenario());
        parameterTableView.initialize();
        parameterTableView.dataTableAction(this);
        mergeAllDuplicates(allParams);
        return parameterTableView;
    }

    public ParameterTableModel addParameter(ClickedParameter clickedParameter, ParameterTableModel model) {
        // Checking by value means a click on another occurrence of a value already in the model
        // adds nothing.
        if(!model.containsValue(clickedParameter)) {
            // The lookup is by value, so a clicked value that was absent from the scenario at
            // setup gives null here and starts a group of its own.
            SelectedParameter selectedParameter = parameterMap.get(clickedParameter.value());
            if (selectedParameter == null)
                selectedParameter = new SelectedParameter(name(count), clickedParameter);
            // Every added column is renamed from the click counter, so names follow click order.
            // For example, a group named Param2 at setup that is clicked first becomes Param0.
            selectedParameter.changeParameterName(name(count++));
            model.addParameter(selectedParameter);
        }
        return model;
    }

    private String name(int i) {
        return "Param" + i;
    }

    /**
     * Each value keeps the first occurrence's SelectedParameter and merges later ones into it. For
     * example, the values a, b, a give a as Param0 holding both a occurrences and b as Param1.
     */
    void mergeAllDuplicates(List<ClickedParameter> allParams) {
        int paramCount = 0;
        parameterMap = new HashMap<String, SelectedParameter>();
        for (ClickedParameter clickedParameter : allParams) {
            if(!parameterMap.containsKey(clickedParameter.value()))
                parameterMap.put(clickedParameter.value(), new SelectedParameter(name(paramCount++), clickedParameter));
            else
                parameterMap.get(clickedParameter.value()).merge(clickedParameter);
        }
    }
}

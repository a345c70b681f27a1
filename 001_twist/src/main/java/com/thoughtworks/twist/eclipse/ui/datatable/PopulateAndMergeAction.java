/*
 * Fills the table with one row per distinct parameter value in the scenario, merging every
 * occurrence of the same value into a single row named ParamN. A value-keyed map remembers each
 * group built during setUpView so that later clicks can reuse it. The rows are sorted with
 * SelectedParameter's comparator before display, since the map gives no order.
 */
package com.thoughtworks.twist.eclipse.ui.datatable;

import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.ui.views.ClickedParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopulateAndMergeAction implements DataTableFlowAction {
    /**
     * Keyed by the parameter's value text; its entries last as long as this action.
     */
    private Map<String, SelectedParameter> parameterMap = new HashMap<String, SelectedParameter>();
    private int count = 0;

    public ParameterTableView setUpView(Editor editor) {
        ParameterTableView parameterTableView = ParameterTableView.getView(editor);
        parameterTableView.initialize();
        parameterTableView.dataTableAction(this);
        List<SelectedParameter> mergedParameters = mergeDuplicates(SelectedParameter.selectAll(editor.getScenario()));        
        parameterTableView.setInput(mergedParameters);
        parameterTableView.parameterClicked(mergedParameters);
        return parameterTableView;
    }

    List<SelectedParameter> mergeDuplicates(List<ClickedParameter> allParams) {
        for (ClickedParameter clickedParameter : allParams) {
            // Values "5", "7", "5" give two rows: Param0 holding both "5" occurrences and Param1
            // holding "7".
            if (!parameterMap.containsKey(clickedParameter.value())) {
                parameterMap.put(clickedParameter.value(), new SelectedParameter(name(count++), clickedParameter));
            } else {
                parameterMap.get(clickedParameter.value()).merge(clickedParameter);
            }
        }
        List<SelectedParameter> mergedParameters = new ArrayList<SelectedParameter>();
        for (SelectedParameter parameter : parameterMap.values()) {
            mergedParameters.add(parameter);
        }
        Collections.sort(mergedParameters, SelectedParameter.COMPARATOR);
        return mergedParameters;
    }

    private String name(int i) {
        return "Param" + i;
    }

    public ParameterTableModel addParameter(ClickedParameter clickedParameter, ParameterTableModel model) {
        // A click whose value some row already holds adds nothing.
        if (!model.containsValue(clickedParameter)) {
            // A value not seen by mergeDuplicates gives null here and starts a group of its own.
            SelectedParameter selectedParam = parameterMap.get(clickedParameter.value());
            if (selectedParam == null)
                selectedParam = new SelectedParameter(name(count), clickedParameter);
            // The row, whether reused or new, takes the next counter name, and the counter
            // advances only here.
            selectedParam.changeParameterName(name(count++));
            model.addParameter(selectedParam);
        }
        return model;
    }
}

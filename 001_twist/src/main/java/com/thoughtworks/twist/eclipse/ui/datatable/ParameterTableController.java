/*
 * Mediates between the parameter table view and its row model. Clicks from the editor arrive
 * through parameterClicked, which grows the model (via the flow action for a single click,
 * directly for a list) and then pushes the model's row list back to the view. Table selection,
 * merge, remove and name edits also pass through here, and the controller sets the view's Merge
 * and Remove buttons from the current selection. Registered listeners hear about selections,
 * errors and the view being hidden, and on finish they receive the completed model. Finishing with
 * no rows turns into a cancel, and both paths end by hiding the view and then telling listeners it
 * is hidden.
 */
package com.thoughtworks.twist.eclipse.ui.datatable;

import com.thoughtworks.twist.eclipse.ui.views.ClickedParameter;

import java.util.ArrayList;
import java.util.List;

public class ParameterTableController {

    /**
     * Listeners are notified in the order they were added; clearListeners empties this list when
     * the view reinitialises.
     */
    private List<DataTableViewListener> listeners = new ArrayList<DataTableViewListener>();
    final ParameterTableView view;
    /**
     * Not final because each single click reassigns it with whatever the flow action returns.
     */
    ParameterTableModel model;
    protected static final String PARAMETER_VALUE = "Parameter Value";
    protected static final String PARAMETER_NAME = "Parameter Name";

    public ParameterTableController(ParameterTableView dataTableView) {
        this.view = dataTableView;
        this.model = new ParameterTableModel();
    }

    public void addListener(DataTableViewListener dataTableViewListener) {
        listeners.add(dataTableViewListener);
    }

    /**
     * Announces an empty selection first so listeners drop any highlighted parameters, then hides
     * the view.
     */
    public void cancel() {
        notifyParameterRemoved();
        tearDown();
    }

    public void finish() {
        List<String> rows = model.rows();
        if (rows.isEmpty()) {
            cancel();
            return;
        }
        // The view is hidden and the hidden notice sent before createDataTable, so listeners see
        // the hidden event first.
        tearDown();
        fireDataTableCreated();
    }

    public void parameterClicked(ClickedParameter parameter, DataTableFlowAction action) {
        this.model = action.addParameter(parameter, model);
        view.setInput(model.parameters());
    }

    /**
     * Rows built by setUpView are appended as given, with none of the contains or containsValue
     * checks that the single-click path applies.
     */
    public void parameterClicked(List<SelectedParameter> parameters, DataTableFlowAction action) {
        for (SelectedParameter selectedParameter : parameters) {
            model.addParameter(selectedParameter);
        }
        view.setInput(model.parameters());
    }

    void clearListeners() {
        listeners.clear();
    }

    void fireDataTableCreated() {
        for (DataTableViewListener listener : listeners) {
            listener.createDataTable(model);
        }
    }

    void fireError(String newParamName) {
        for (DataTableViewListener listener : listeners) {
            listener.handleError("Parameter '" + newParamName + "' already exists in table.");
        }
    }

    /**
     * For each listener the selected rows are expanded into every clicked parameter they hold, so
     * a merged row reports all its occurrences; an empty array sends an empty list.
     */
    void fireParameterSelected(int[] selectedParams) {
        for (DataTableViewListener listener : listeners) {
            List<ClickedParameter> params = new ArrayList<ClickedParameter>();
            for (int index : selectedParams) {
                params.addAll(model.parameterAt(index).parameters);
            }
            listener.parameterSelected(params);
        }
        handleMergeButton(selectedParams);
        handleRemoveButton(selectedParams);
    }

    /**
     * Merge needs at least two selected rows whose values all match: two rows both holding "5"
     * enable it, while "5" and "6" do not.
     */
    private void handleMergeButton(int[] selectedParams) {
        if (selectedParams.length > 1) {
            if (model.haveIdenticalValues(selectedParams)) {
                view.enableMerge();
            } else {
                view.disableMerge();
            }
        } else {
            view.disableMerge();
        }
    }

    private void handleRemoveButton(int[] selectedParams) {
        if (selectedParams.length > 0) {
            view.enableRemove();
        } else {
            view.disableRemove();
        }
    }

    void fireViewHidden() {
        for (DataTableViewListener listener : listeners) {
            listener.parameterTableViewHidden();
        }
    }

    int getNumOfRows() {
        return model.getNumOfRows();
    }

    /**
     * A clash with any other row's name reports an error and keeps the old name; renaming a row to
     * its own current name passes, because the model skips that row.
     */
    void modifyParamName(SelectedParameter parameter, String newParamName) {
        if (model.isDuplicate(parameter, newParamName)) {
            fireError(newParamName);
        } else
            parameter.changeParameterName(newParamName);
    }

    private void hideView() {
        view.hideView();
    }

    private void tearDown() {
        hideView();
        fireViewHidden();
    }

    public void merge(int[] selectedIndices) {
        model.merge(selectedIndices);
        view.refreshView(model.parameterRows);
    }

    public void remove(int[] selectedIndices) {
        model.remove(selectedIndices);
        view.refreshView(model.parameterRows);
        notifyParameterRemoved();        
    }

    private void notifyParameterRemoved() {
        fireParameterSelected(new int[0]);
    }
}

/*
 * Holds the ordered rows of the parameter table, each a SelectedParameter that groups one or more
 * clicked parameters under a name and a value. Rows are appended as clicks arrive, merged or
 * removed by selected index, and finally turned into a single-row DataTable. Its columns are the
 * row names and its one data row is their values. The list returned by parameters is the live
 * backing list, which the view uses as its input.
 */
package com.thoughtworks.twist.eclipse.ui.datatable;

import com.thoughtworks.twist.core.datatable.DataTable;
import com.thoughtworks.twist.core.datatable.ParameterLookup;
import com.thoughtworks.twist.core.datatable.ParameterLookupFactory;
import com.thoughtworks.twist.eclipse.ui.views.ClickedParameter;

import java.util.ArrayList;
import java.util.List;

public class ParameterTableModel {
    protected List<SelectedParameter> parameterRows = new ArrayList<SelectedParameter>();

    public void addParameter(SelectedParameter parameter) {
        parameterRows.add(parameter);
    }

    /**
     * contains matches the clicked parameter itself, while containsValue matches only its value;
     * the non-merging and merging actions use one each to decide whether a click adds a row.
     */
    public boolean contains(ClickedParameter parameter) {
        for (SelectedParameter selectedParameter : parameterRows) {
            if (selectedParameter.contains(parameter))
                return true;
        }

        return false;
    }

    public boolean containsValue(ClickedParameter parameter) {
        for (SelectedParameter selectedParameter : parameterRows) {
            if (selectedParameter.containsValue(parameter))
                return true;
        }

        return false;
    }

    public List<SelectedParameter> parameters() {
        return parameterRows;
    }

    /**
     * Compares every selected row's value with the first row's. At least one index is needed, and
     * the controller only calls this with two or more.
     */
    public boolean haveIdenticalValues(int[] indices) {
        String value = parameterRows.get(indices[0]).value();
        for (int i = 1; i < indices.length; i++) {
            if (!parameterRows.get(indices[i]).value().equals(value))
                return false;
        }
        return true;    
    }

    /**
     * The row at the first selected index keeps its name and absorbs the others, which are then
     * removed. For example, indices {0,2,3} leave row 0 holding all three rows' parameters.
     */
    public void merge(int[] selectionIndices) {
        SelectedParameter first = parameterRows.get(selectionIndices[0]);
        for (int i = 1; i < selectionIndices.length; i++) {
            first.merge(parameterRows.get(selectionIndices[i]));
        }
        removeMergedParameters(selectionIndices);
    }

    /**
     * Rows are gathered before anything is removed, so removing one does not shift the positions
     * of the rest.
     */
    public void remove(int[] selectionIndices) {
        List<SelectedParameter> temp = new ArrayList<SelectedParameter>();
        for (int i = 0; i < selectionIndices.length; i++) {
            temp.add(parameterRows.get(selectionIndices[i]));
        }
        parameterRows.removeAll(temp);
    }

    /**
     * Skips position 0 of the selection, which is the row that absorbed the others.
     */
    private void removeMergedParameters(int[] selectedIndices) {
        List<SelectedParameter> temp = new ArrayList<SelectedParameter>();
        for (int i = 1; i < selectedIndices.length; i++) {
            temp.add(parameterRows.get(selectedIndices[i]));
        }
        parameterRows.removeAll(temp);
    }

    List<String> columns() {
        List<String> params = new ArrayList<String>();
        for (SelectedParameter parameter : parameterRows) {
            params.add(parameter.parameterName);
        }
        return params;
    }

    public int getNumOfRows() {
        return parameterRows.size();
    }

    /**
     * Uses an identity comparison so that the row being renamed is not counted as its own
     * duplicate.
     */
    boolean isDuplicate(SelectedParameter data, String newParamName) {
        for (SelectedParameter parameter : parameterRows) {
            if(parameter != data)
                if(parameter.parameterName.equals(newParamName))
                    return true;
        }
        return false;    
    }

    SelectedParameter parameterAt(int i) {
        return parameterRows.get(i);
    }

   List<String> rows() {    
       List<String> values = new ArrayList<String>();
       for (SelectedParameter parameter : parameterRows) {
           values.add(parameter.value());
       }
       return values;
   }

   /**
    * Columns and values are read in the same row order, so column i lines up with value i.
    */
   public DataTable toDataTable() {
       DataTable dataTable = new DataTable(columns());
       dataTable.addRow(rows());
       return dataTable;
   }

   public ParameterLookup asDataTableLookup(int row) {
       return ParameterLookupFactory.fromSelectedRow(toDataTable(), row);
   }

    public void replaceSelectedParameters() {
        for (SelectedParameter parameter : parameters()) {
            parameter.replaceLine();
        }
    }
}

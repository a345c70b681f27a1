package com.thoughtworks.twist.eclipse.ui.datatable;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels the parameter table: the parameter name in column 0 and its value in column 1, with no
 * images.
 */
class LabelProvider implements ITableLabelProvider {

    public Image getColumnImage(Object element, int columnIndex) {
        return null;
    }

    public String getColumnText(Object element, int columnIndex) {
        SelectedParameter parameter = (SelectedParameter) element;
        // Column order follows ParameterTableView.addTableColumns: name, then value.
        if (columnIndex == 0)
            return parameter.parameterName;
        // Every column other than 0 shows the value.
        return parameter.value();
    }

    /**
     * No listeners are kept, because this provider never reports label changes. Likewise,
     * isLabelProperty always returns false.
     */
    public void addListener(ILabelProviderListener listener) {
    }

    public void dispose() {
    }

    public boolean isLabelProperty(Object element, String property) {
        return false;
    }

    public void removeListener(ILabelProviderListener listener) {
    }
}

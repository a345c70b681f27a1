/*
 * Supplies text for table cells, with no images and no listener handling.
 */
package com.thoughtworks.twist.eclipse.ui.editor.datatable;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

class DataTableLabelProvider implements ITableLabelProvider {
    public DataTableLabelProvider () {
    }


    public Image getColumnImage(Object element, int columnIndex) {
        return null;
    }

    public String getColumnText(Object element, int columnIndex) {
        // Column 0 shows no text.
        if(columnIndex == 0) {
            return null;
        }
        TableRow row = (TableRow) element;
        // The row's value is looked up with the same index as the viewer column.
        return row.get(columnIndex);
    }


    
    public void addListener(ILabelProviderListener listener) {
    }


    public void dispose() {
    }


    /**
     * Returns false only for "Execute?", so a change to that property does not force the label to
     * be refreshed.
     */
    public boolean isLabelProperty(Object element, String property) {
        return !"Execute?".equals(property); 
    }


    public void removeListener(ILabelProviderListener listener) {
        
    }


}

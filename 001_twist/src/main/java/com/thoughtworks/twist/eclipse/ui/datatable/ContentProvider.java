/*
 * Feeds a JFace structured viewer: the input must be a List of SelectedParameter, which
 * getElements copies into an array; an empty list yields an empty array, and no state needs
 * disposing.
 */
package com.thoughtworks.twist.eclipse.ui.datatable;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

class ContentProvider implements IStructuredContentProvider {
    public void dispose() {
        
    }

    public Object[] getElements(Object inputElement) {
        List<SelectedParameter> list = (List<SelectedParameter>) inputElement;
        return list.toArray(new SelectedParameter[list.size()]);
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        
    }
}

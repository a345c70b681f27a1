/*
 * Callback interface that receives the JFace selection when a test is double-clicked.
 */
package com.thoughtworks.twist.eclipse.ui.views.execution;

import org.eclipse.jface.viewers.ISelection;

public interface TestSelectionListener {
    public void doubleClick(ISelection iSelection);
    
}

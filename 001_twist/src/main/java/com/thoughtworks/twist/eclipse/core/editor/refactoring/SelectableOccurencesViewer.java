/*
 * Builds a checkbox tree that lets the user choose which BlockInScenario occurrences are selected
 * in a ConceptSelectionModel. getTreeViewer first marks every occurrence selected in the model and
 * then keeps the check marks and the model in step. Ticking or unticking a box adds or removes
 * that element, and the check state provider reads each box's state back from the model.
 */
package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.analyzer.BlockInScenario;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class SelectableOccurencesViewer implements IOccurenceViewerStrategy {

    private final ConceptSelectionModel model;

    /**
     * Replaced on every getTreeViewer call, so it holds the viewer built most recently.
     */
    private CheckboxTreeViewer viewer;

    public SelectableOccurencesViewer(ConceptSelectionModel model) {
        this.model = model;
    }

    @Override
    public TreeViewer getTreeViewer(Composite composite) {
        viewer = new CheckboxTreeViewer(composite, 16);
        viewer.getTree().setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        viewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Selecting everything before the provider is installed makes every box start checked.
        model.selectAllOccurrences();
        viewer.addCheckStateListener(new ICheckStateListener() {
            @Override
            public void checkStateChanged(CheckStateChangedEvent event) {
                // The cast assumes every tree element is a BlockInScenario.
                if (event.getChecked())
                    model.addOccurenceToSelectedList((BlockInScenario) event.getElement());
                else
                    model.removeOccurenceFromSelectedList((BlockInScenario) event.getElement());

            }
        });
        viewer.setCheckStateProvider(new ICheckStateProvider() {
            @Override
            public boolean isGrayed(Object element) {
                // Never grayed, so each box has only two states, mirroring selected or not.
                return false;
            }

            @Override
            public boolean isChecked(Object element) {
                return model.isOccurenceSelected((BlockInScenario) element);
            }
        });
        return viewer;
    }

}

/*
 * Wraps the view's TreeViewer and keeps its filters in step with the model. It registers for
 * tag-expression changes and for project and filter changes, and each of these reapplies
 * model.treeFilter(); project and filter changes also expand the tree. All tree work is queued on
 * the display thread and is skipped if the tree control has been disposed. It also holds the last
 * selection set by the view's provider and translates it through SelectionFactory when it is read.
 */
package com.thoughtworks.twist.eclipse.ui.views.smartFolders;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;

public class ScenariosTreeViewer implements SavedFilterModel.TagExpressionChangeListener, SavedFilterModelListener {
	private final TreeViewer viewer;
	/**
	 * Null until the first setSelection; SelectionFactory turns null into an empty selection
	 * because null is not an IStructuredSelection.
	 */
	private ISelection selection;
    private final SavedFilterModel model;

	public ScenariosTreeViewer(TreeViewer viewer, SavedFilterModel model) {
		this.viewer = viewer;
        this.model = model;
		model.addTagExpressionChangeListener(this);
		
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		layoutData.horizontalSpan = 2;
		viewer.getTree().setLayoutData(layoutData);
		
		model.addSavedFilterModelListener(this);
		// Queues one initial filter and expand, so the tree is filtered before the first model
		// event arrives.
		refreshTree();
	}
    
	public void refresh() {
		runIfNotDisposed(new Runnable() {
			public void run() {
				ScenariosTreeViewer.this.viewer.expandAll();
				ScenariosTreeViewer.this.viewer.refresh(true);
			}
		});
	}

	private boolean isViewerDisposed() {
		return viewer.getControl().isDisposed();
	}

	/**
	 * Disposal is checked twice: before queuing, and again when the task runs, because the view
	 * can close while the task waits in asyncExec.
	 */
	public  void runIfNotDisposed(final Runnable runnable) {
		if(!isViewerDisposed()) {
			viewer.getControl().getDisplay().asyncExec( new Runnable(){
				public void run() {
					if(!isViewerDisposed()) {
						runnable.run();
					}
				}});
		}
	}
	
	public void tagExpressionChanged( String tagFilterExpression ) {
		runIfNotDisposed(new Runnable() {
			public void run() {
				updateTreeFilter();
			}
		});
	}

	private void updateTreeFilter() {
		// Replaces every filter on the tree with the model's current set, then the viewer filters
		// again.
		viewer.setFilters(model.treeFilter());
	}
	
	public IStructuredSelection getSelection() {
		return getStructuredSelection(selection);
	}
	
	public IStructuredSelection getStructuredSelection(ISelection selection) {
		return SelectionFactory.getSelection(selection, viewer);
	}

	public void setSelection(ISelection selection) {
		this.selection = selection;
	}
	
	public void addSelectionChangeListener(ISelectionChangedListener listener) {
		viewer.addSelectionChangedListener(listener);
	}

    /**
     * A project change and a filter change both lead to the same reapply-and-expand.
     */
    public void projectSelectionChanged() {
        refreshTree();
    }

    private void refreshTree() {
        // Like refresh(), skipped once the view is closed before the queued task runs.
        runIfNotDisposed(new Runnable(){
        	public void run() {
        		updateTreeFilter();
        		viewer.expandAll();
        	}
        });
    }

    public void filterSelectionChanged() {
        refreshTree();
    }
}

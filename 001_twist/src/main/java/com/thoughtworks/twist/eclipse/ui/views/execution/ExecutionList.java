/*
 * Hosts the table of scenario results in the execution view. It builds a borderless form table in
 * the parent and feeds it a SuiteResults through initialize(SuiteExecutionResult) or clear(). A
 * context menu of execution actions is rebuilt each time it opens. The FilterListener methods swap
 * the table's single ViewerFilter to show everything, only errors or only failures. Double-clicks
 * go to TestSelectionListener callbacks, and openFirstError selects the first failing row on the
 * display thread.
 */
package com.thoughtworks.twist.eclipse.ui.views.execution;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.forms.widgets.FormToolkit;

class ExecutionList implements FilterListener {

    private final Composite parent;
    private TableViewer tableViewer;
    private Table table;
    private final FormToolkit formToolkit;
    /**
     * Kept so that each new SuiteResults can be handed to the label provider before the table
     * input changes.
     */
    private LabelProvider labelProvider;

    ExecutionList(Composite parent) {
        this.parent = parent;
        this.formToolkit = new FormToolkit(parent.getDisplay());
        this.formToolkit.setBorderStyle(SWT.NULL);
        initialize();
    }

    private void initialize() {
        Composite composite = formToolkit.createComposite(parent);
        GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
        composite.setLayoutData(layoutData);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);

        // MULTI lets several rows be selected for the execute-selected action; FULL_SELECTION
        // highlights whole rows.
        table = formToolkit.createTable(composite, SWT.MULTI | SWT.FULL_SELECTION);
        layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);

        table.setLayoutData(layoutData);
        tableViewer = new TableViewer(table);
        labelProvider = new LabelProvider();
        tableViewer.setLabelProvider(labelProvider);
        tableViewer.setContentProvider(new ContentProvider());
        // Hash lookup speeds up finding the row for an element, which requires the elements'
        // equals and hashCode to agree.
        tableViewer.setUseHashlookup(true);
        createContextMenu();
    }

    private void createContextMenu() {
        final MenuManager menuManager = new MenuManager();
        final Menu contextMenu = menuManager
                .createContextMenu(tableViewer.getControl());
        tableViewer.getControl().setMenu(contextMenu);
        // The menu is emptied each time it opens, so the listener rebuilds it from the current
        // selection and input.
        menuManager.setRemoveAllWhenShown(true);
        menuManager.addMenuListener(new IMenuListener() {

            public void menuAboutToShow(IMenuManager manager) {
                new ExecutionListContextMenu(manager, tableViewer).show();
            }
        });
    }

    void refresh() {
        tableViewer.refresh();
    }

    /**
     * Each call adds another double-click listener, so registering the same TestSelectionListener
     * twice notifies it twice.
     */
    public void addSelectionListener(final TestSelectionListener listener) {
        tableViewer.addDoubleClickListener(new IDoubleClickListener() {

            public void doubleClick(DoubleClickEvent event) {
                notifyDoubleClick(listener, event.getSelection());
            }
        });
    }

    private void notifyDoubleClick(TestSelectionListener listener,
            ISelection selection) {
        listener.doubleClick(selection);
    }

    void registerSelectionProvider(ISelectionChangedListener listener) {
        tableViewer.addSelectionChangedListener(listener);
    }

    @Override
    public void showAll() {
        // Replaces any earlier filter with one that accepts every element.
        tableViewer.setFilters(new ViewerFilter[]{new ViewerFilter() {

          @Override
          public boolean select(Viewer viewer, Object parentElement, Object element) {
              return true;
          }
          
        }});        
    }

    @Override
    public void showErrors() {
        tableViewer.setFilters(new ViewerFilter[]{new ViewerFilter() {

            public boolean select(Viewer viewer, Object parentElement,
                    Object element) {
                // Keeps only results where isError() is true; failures and any non-TestResult
                // elements are hidden.
                if (element instanceof TestResult) {
                    TestResult result = (TestResult) element;
                    return result.isError();
                } else {
                    return false;
                }
            }
        }});
    }

    @Override
    public void showFailures() {
        tableViewer.setFilters(new ViewerFilter[]{new ViewerFilter() {

            public boolean select(Viewer viewer, Object parentElement,
                    Object element) {
                // Same as showErrors, but keeps the results where isFailed() is true.
                if (element instanceof TestResult) {
                    TestResult result = (TestResult) element;
                    return result.isFailed();
                } else {
                    return false;
                }
            }
        }});        
    }
    
    public void openFirstError() {
        // Deferred with asyncExec so it runs on the display thread after pending UI work, such as
        // a newly set input.
        tableViewer.getTable().getDisplay().asyncExec(new Runnable() {
            
            public void run() {
                final int itemCount = table.getItemCount();
                // Walks the rows in displayed order, so with a filter active only visible rows are
                // checked. For example, if rows 0 and 1 pass and row 2 fails, row 2 is selected.
                for (int i = 0; i < itemCount; i++) {
                    // The cast assumes every row holds a TestResult.
                    final TestResult result = (TestResult) tableViewer.getElementAt(i);
                    if (result.isError() || result.isFailed()) { 
                        table.setSelection(i);
                        // A programmatic setSelection sends no events, so DefaultSelection is
                        // fired by hand. The viewer treats it as a double-click, which reaches the
                        // registered TestSelectionListeners.
                        table.notifyListeners(SWT.DefaultSelection, null);
                        return;
                    }
                }
            }
        });
    }

    public void initialize(SuiteExecutionResult suiteResult) {
        initialize(suiteResult.getExecutionResults());
    }

    private void initialize(SuiteResults executionResults) {
        // The label provider is updated first so the labels computed during setInput see the new
        // results.
        labelProvider.initialize(executionResults);
        tableViewer.setInput(executionResults);
    }

    public void clear() {
        // Resets the table through the same path as a new run, using a SuiteResults built from
        // null.
        initialize(new SuiteResults(null));
    }
}

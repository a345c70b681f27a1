/*
 * Shows a run's test results above a failure-trace table, split vertically half and half. The view
 * is the execution area's selection listener: selecting a TestResult shows its stack trace lines,
 * and a single click on a line opens it through StackTraceUtils. As ExecutionViewListener it
 * clears the trace when a run starts and asks the execution area to open the first error when the
 * run ends. Copy works through the workbench Copy command and through a context-menu item that
 * appears only for a failed or errored result. The static getExecutionViewListener builds the
 * TestListener chain that feeds run results into this view.
 */
package com.thoughtworks.twist.eclipse.ui.views;

import com.thoughtworks.twist.core.LineNumberAwareTestListener;
import com.thoughtworks.twist.core.execution.TestListener;
import com.thoughtworks.twist.eclipse.ui.util.EclipseUtil;
import com.thoughtworks.twist.eclipse.ui.views.execution.ExecutionView;
import com.thoughtworks.twist.eclipse.ui.views.execution.ExecutionViewListener;
import com.thoughtworks.twist.eclipse.ui.views.execution.ExecutionViewTestListener;
import com.thoughtworks.twist.eclipse.ui.views.execution.TestResult;
import com.thoughtworks.twist.eclipse.ui.views.execution.UIThreadTestListenerNotifier;
import com.thoughtworks.twist.eclipse.ui.views.stacktrace.StackTraceContentProvider;
import com.thoughtworks.twist.eclipse.ui.views.stacktrace.StackTraceCopyAction;
import com.thoughtworks.twist.eclipse.ui.views.stacktrace.StackTraceLabelProvider;
import com.thoughtworks.twist.eclipse.ui.views.stacktrace.StackTraceUtils;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.util.IOpenEventListener;
import org.eclipse.jface.util.OpenStrategy;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.ViewPart;

public class ScenarioExecutionView extends ViewPart implements ISelectionChangedListener, ExecutionViewListener {

    /**
     * The fully qualified class name, used as the view's id.
     */
    public static final String VIEW_ID = ScenarioExecutionView.class.getName();

    private TableViewer viewer;
    private Table stackTraceTable;

    /**
     * Public and read by the static getExecutionView, which reaches it through the view instance.
     */
    public ExecutionView executionView;

    public void createPartControl(Composite parent) {
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        parent.setLayout(gridLayout);

        SashForm sashForm= new SashForm(parent, SWT.VERTICAL);
        GridData layoutData= new GridData(GridData.FILL_BOTH);
        layoutData.minimumWidth= 250;
        layoutData.widthHint= 250;
        sashForm.setLayoutData(layoutData);

        executionView = new ExecutionView();
        executionView.create(sashForm);
        executionView.registerSelectionProvider(this);
        executionView.registerViewListener(this);
        stackTraceTable = createStackTraceTable(sashForm);
        viewer = new TableViewer(stackTraceTable);
        viewer.setContentProvider(new StackTraceContentProvider());
        viewer.setLabelProvider(new StackTraceLabelProvider());


        // Clearing the execution list also empties the failure trace, so a stale trace is not left
        // showing.
        executionView.setExecutionListClearAction(new ExecutionView.ExecutionAction() {
            public void execute() {
                clearStackTrace();
            }
        });


        sashForm.setWeights(new int[]{50,50});

        addCopyAction();
        parent.layout(true, true);
        // With this open strategy, selecting a trace row opens it without a double-click.
        OpenStrategy singleClickStrategy = new OpenStrategy(stackTraceTable);
        singleClickStrategy.addOpenListener(new IOpenEventListener() {
            public void handleOpen(SelectionEvent e) {
                openStacktrace();
            }
        });
    }

    private void addTableColumn(final Table table) {
        final TableColumn tableColumn = new TableColumn(table, SWT.NONE);
        table.addControlListener(new ControlListener() {
            public void controlMoved(ControlEvent e) {
                controlResized(e);
            }

            public void controlResized(ControlEvent e) {
                tableColumn.setWidth(table.getSize().x);
            }
        });
    }

    /**
     * A ViewForm holds the "Failure trace" title in its top-left slot and the table as its
     * content. RowData gives the table an initial size of 200 by 200.
     */
    private Table createStackTraceTable(Composite parent) {
        ViewForm composite = new ViewForm(parent, SWT.NONE);
        composite.setLayout(new RowLayout(SWT.VERTICAL));

        Label label = new Label(composite, SWT.NONE);
        label.setText("Failure trace");
        composite.setTopLeft(label);

        Table stackTraceTable = new Table(composite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
        final RowData gridData = new RowData(200, 200);
        stackTraceTable.setLayoutData(gridData);
        composite.setContent(stackTraceTable);
        composite.pack();
        return stackTraceTable;
    }

    private void addCopyAction() {
        initMenuWithCopyAction();
        createStackTraceCopyAction();
    }

    private void createStackTraceCopyAction() {
        IActionBars bars = ((IViewSite) getSite()).getActionBars();
        // Binds the workbench Copy command to this view's site, so copying while the view is
        // active uses the trace viewer's contents.
        bars.setGlobalActionHandler(ActionFactory.COPY.getId(), new StackTraceCopyAction(viewer));
    }

    private void initMenuWithCopyAction() {
        MenuManager menuMgr = new MenuManager();
        // The menu is emptied each time it opens, and the listener adds the copy item again;
        // without this, items would pile up on each open.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new StackTraceMenuListener());
        stackTraceTable.setMenu(menuMgr.createContextMenu(stackTraceTable));
    }

    public void dispose() {
        super.dispose();
    }

    protected void openStacktrace() {
        try {
            // The selected row index is used directly as an index into the result's stack trace
            // array, so rows must match the array's order. If opening throws a CoreException, only
            // its stack trace is printed.
            String selectionContent = ((TestResult) viewer.getInput()).getStackTraceElements()[stackTraceTable.getSelectionIndex()];
            StackTraceUtils stackTraceUtils = new StackTraceUtils();
            stackTraceUtils.open(selectionContent);
        } catch (CoreException e) {
            e.printStackTrace();
        }
    }

    public void setFocus() {
        stackTraceTable.setFocus();
    }

    private void render(TestResult testResult) {
        // Replacing the input rebuilds the table rows. The form and the table are then laid out
        // again to fit the new line count.
        viewer.setInput(testResult);
        stackTraceTable.getParent().layout(true, true);
        stackTraceTable.layout(true, true);
    }

    private void clearStackTrace() {
        // TestResult.EMPTY replaces the rows, which is how the view shows no trace.
        render(TestResult.EMPTY);
    }

    public void clear() {
        clearStackTrace();
    }

    /**
     * Answers help-context requests with a fixed help context id. A change mask of 0 means the
     * context does not vary with the target.
     */
    public Object getAdapter(Class adapter) {
        if (IContextProvider.class.equals(adapter))
            return new IContextProvider() {
                public IContext getContext(Object target) {
                    return HelpSystem.getContext("com.thoughtworks.twist.help.view_scenarios");
                }

                public int getContextChangeMask() {
                    return 0;
                }

                public String getSearchExpression(Object target) {
                    return null;
                }
            };
        return super.getAdapter(adapter);
    }

    public final class StackTraceMenuListener implements IMenuListener {
        public void menuAboutToShow(IMenuManager manager) {
            if (hasStackTrace())
                manager.add(new StackTraceCopyAction(viewer));
        }

        /**
         * A copy item is offered only when the input is set and the result is an error or a
         * failure.
         */
        private boolean hasStackTrace() {
            if (viewer.getInput() != null && (((TestResult) viewer.getInput()).isError() || ((TestResult) viewer.getInput()).isFailed())) {
                return true;
            }
            return false;
        }
    }

    /**
     * Wraps an ExecutionViewTestListener for the project in a LineNumberAwareTestListener, then
     * decorates it with UIThreadTestListenerNotifier. Returns null if no execution area is found,
     * and rethrows any exception as a RuntimeException.
     */
    public static TestListener getExecutionViewListener(IProject project, boolean showView) {
        try {
            ExecutionView executionView = getExecutionView(showView);
            if (executionView == null)
                return null;
            return UIThreadTestListenerNotifier.decorate(new LineNumberAwareTestListener(new ExecutionViewTestListener(executionView,
                project, ExecutionViewTestListener.PUBLISH_RESULTS)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static ExecutionView getExecutionView(boolean showView) {
        return ((ScenarioExecutionView) EclipseUtil.getView(com.thoughtworks.twist.eclipse.ui.views.ScenarioExecutionView.class, showView)).executionView;
    }

    /**
     * Assumes a structured selection. Only a TestResult as the first element changes the trace;
     * any other selection leaves the table as it is.
     */
    public void selectionChanged(SelectionChangedEvent event) {
        ISelection select = event.getSelection();
        IStructuredSelection structuredSelection = (IStructuredSelection) select;
        if (isExecutionViewSelection(structuredSelection)) {
            Object firstElement = structuredSelection.getFirstElement();
            if (firstElement instanceof TestResult)
                render((TestResult) firstElement);
            return;
        }
    }

    private boolean isExecutionViewSelection(IStructuredSelection structuredSelection) {
        return structuredSelection.getFirstElement() instanceof TestResult;
    }

    public void executionStart() {
        // A new run starts with an empty trace, so the trace of an earlier run is not shown
        // against it.
        clearStackTrace();
    }

    public void executionEnd() {
        // At the end of a run, the execution area is asked to open its first error.
        executionView.openFirstError();
    }
}

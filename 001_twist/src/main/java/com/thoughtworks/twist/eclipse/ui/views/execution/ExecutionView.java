/*
 * Assembles the execution view and forwards run events to its parts. create(...) builds a
 * one-column outer composite holding a status strip, with the progress bar above the text counts
 * on a background image, and the execution list below it. The text row's filter links are wired to
 * the list, and double-clicks in the list open the test's file. reinitializeUIComponents,
 * updateProgress and done cover the start, progress and end of a run, and updateModel replays all
 * three for a finished result. All of these need create(...) to have run first, since the parts
 * are built there.
 */
package com.thoughtworks.twist.eclipse.ui.views.execution;

import com.thoughtworks.twist.eclipse.core.AbstractImageRegistry;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.ui.util.EclipseUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ExecutionView implements View {

    /**
     * Empty means no stack-trace view is opened on double-click; the no-argument constructor
     * leaves it empty.
     */
    private String stackTraceViewId = "";
    private ExecutionProgressBarComposite executionProgressBarComposite;
    private ExecutionProgressTextComposite executionProgressTextComposite;
    private ExecutionList executionList;
    private ExecutionViewDriver executionDriver;

    public ExecutionView(String stackTraceViewId) {
        super();
        this.stackTraceViewId = stackTraceViewId;
    }

    public ExecutionView() {
        super();
    }

    public interface ExecutionAction {
        public void execute();
    }

    /**
     * Double-click handling for the list: opens the selected test's file first, then shows the
     * stack-trace view if an id was given.
     */
    private final class TestSelectionHandler implements TestSelectionListener {

        private String stackTraceViewId;

        public TestSelectionHandler(String stackTraceViewId) {
            this.stackTraceViewId = stackTraceViewId;
        }

        public void doubleClick(ISelection selection) {
            openFileInEditor(selection);
            showStackTraceView();
        }

        private void openFileInEditor(ISelection selection) {
            // Only the first selected element is used, and only when it is a TestResult; for other
            // elements no file opens, but the stack-trace view may still be shown.
            Object selectedElement = ((IStructuredSelection) selection).getFirstElement();
            if (selectedElement != null && selectedElement instanceof TestResult) {
                EclipseUtil.openFileWithAssociatedEditor(((TestResult) selectedElement).getTestName());
            }
        }

        private void showStackTraceView() {
            if (!"".equals(stackTraceViewId)) {
                EclipseUtil.showView(stackTraceViewId);
            }
        }
    }

    private List<ExecutionViewListener> viewListeners = new ArrayList<ExecutionViewListener>();

    private ExecutionAction executionListClearAction;

    public void create(Composite parent) {
        AbstractImageRegistry twistImageRegistry = TwistCorePlugin.getDefault().getTwistImageRegistry();
        Composite composite = createComposite(parent);
        Composite statusComposite = statusComposite(twistImageRegistry, composite);
        // The status composite must exist first, because both progress composites are created
        // inside it.
        createView(composite, statusComposite);
        // Lays out the whole tree now that all children exist.
        parent.layout(true, true);
    }

    public void openFirstError() {
        executionList.openFirstError();
    }

    private void createView(Composite composite, Composite statusComposite) {

        executionProgressBarComposite = new ExecutionProgressBarComposite(statusComposite);
        executionProgressTextComposite = new ExecutionProgressTextComposite(statusComposite, this);
        executionList = new ExecutionList(composite);

        // Connects the Runs, Error and Fail links to the list, so clicking one filters it.
        executionProgressTextComposite.addFilterListener(executionList);

        executionList.addSelectionListener(new TestSelectionHandler(stackTraceViewId));

    }

    private Composite createComposite(Composite parent) {

        FormToolkit formToolkit = new FormToolkit(parent.getDisplay());
        Composite composite = formToolkit.createComposite(parent);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout layout = new GridLayout(1, false);
        layout.verticalSpacing = 1;
        layout.horizontalSpacing = 1;
        layout.marginWidth = 1;
        layout.marginHeight = 1;
        composite.setLayout(layout);

        return composite;

    }

    private Composite statusComposite(AbstractImageRegistry twistImageRegistry, Composite composite) {

        Composite statusComposite = new Composite(composite, SWT.NONE);
        GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
        statusComposite.setLayoutData(layoutData);
        GridLayout layout = new GridLayout(1, false);
        layout.verticalSpacing = 1;
        layout.horizontalSpacing = 1;
        layout.marginWidth = 1;
        layout.marginHeight = 1;
        statusComposite.setLayout(layout);
        statusComposite.setBackgroundImage(twistImageRegistry.get("EXECUTION_BACKGROUND"));
        // INHERIT_FORCE makes child widgets draw over the background image instead of their own
        // background.
        statusComposite.setBackgroundMode(SWT.INHERIT_FORCE);

        return statusComposite;
    }

    public void registerSelectionProvider(ISelectionChangedListener listener) {
        executionList.registerSelectionProvider(listener);
    }

    /**
     * Widgets are reset before listeners get executionStart, so a listener sees the fresh state.
     */
    public void reinitializeUIComponents(SuiteExecutionResult suiteResult) {
        executionProgressBarComposite.initialize();
        executionProgressTextComposite.initialize(suiteResult);
        executionList.initialize(suiteResult);
        executionList.refresh();
        for (ExecutionViewListener listener : viewListeners) {
            listener.executionStart();
        }
    }

    public void refresh() {
        executionList.refresh();
    }

    public void updateProgress(SuiteExecutionResult suiteResult) {
        // The bar takes the suite's progress ratio; the text row redraws its counts but keeps the
        // result it was initialized with.
        executionProgressBarComposite.progress(suiteResult.progressRatio());
        executionProgressTextComposite.update(suiteResult);
    }

    public void done(ExecutionStatus executionStatus) {
        executionProgressBarComposite.done(executionStatus);
        for (ExecutionViewListener listener : viewListeners) {
            listener.executionEnd();
        }
    }

    /**
     * Unregisters any previous driver before storing the new one.
     */
    public void setDriver(ExecutionViewDriver driver) {
        unregisterExistingDriver();
        this.executionDriver = driver;
    }

    private void unregisterExistingDriver() {
        if (this.executionDriver != null) {
            this.executionDriver.unRegister();
        }
    }

    /**
     * Shows a finished result in one pass: reset to it, paint its final counts and ratio, then end
     * with its status.
     */
    public void updateModel(SuiteExecutionResult suiteResult) {
        reinitializeUIComponents(suiteResult);
        updateProgress(suiteResult);
        done(suiteResult.status());
    }

    public void clear() {
        executionProgressBarComposite.clear();
        executionProgressTextComposite.clear();
        executionList.clear();
        // The clear action runs last, after all three parts are blank; with no action set, nothing
        // more happens.
        fireExecutionListClearActions();
    }

    private void fireExecutionListClearActions() {
        if (executionListClearAction != null) {
            executionListClearAction.execute();
        }
    }

    public void registerViewListener(ExecutionViewListener listener) {
        viewListeners.add(listener);
    }

    /**
     * Holds one action only; a second call replaces the first.
     */
    public void setExecutionListClearAction(ExecutionAction execListClearAction) {
        this.executionListClearAction = execListClearAction;
    }
}

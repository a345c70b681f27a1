/*
 * Builds the status strip's text row: three clickable filter links (runs, errors, failures), each
 * with an icon and a count label, separated by dot bullets and followed by an execution-history
 * drop-down. Clicking a link tells every registered FilterListener to show all, errors or
 * failures. The shared SelectionHandler then bold-italicises that link and resets the others.
 * initialize(SuiteExecutionResult) and update(...) write the counts from a suite result, clear()
 * blanks them, and each write lays out the row again. The count labels exist only after the
 * constructor's private initialize() has run, so every count setter depends on it.
 */
package com.thoughtworks.twist.eclipse.ui.views.execution;

import com.thoughtworks.twist.core.utils.ListenerList;
import com.thoughtworks.twist.eclipse.core.AbstractImageRegistry;
import com.thoughtworks.twist.eclipse.core.ScenarioExecutionHistory;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class ExecutionProgressTextComposite {
    private final Composite parent;
    /**
     * The three count fields hold the number labels returned by createLabel, not the icons or
     * links, and stay null until the constructor has built the row.
     */
    private CLabel totalCount;
    private CLabel errorCount;
    private CLabel failureCount;
    private final AbstractImageRegistry twistImageRegistry;
    private final ListenerList<FilterListener> listeners = new ListenerList<FilterListener>();
    /**
     * Set only by initialize(SuiteExecutionResult); update(...) leaves it alone, so it keeps
     * pointing at the result the row was loaded from.
     */
    private SuiteExecutionResult currentResult;
    private ExecutionView executionView;

    public ExecutionProgressTextComposite(Composite parent, ExecutionView executionView) {
        this.parent = parent;
        this.twistImageRegistry = TwistCorePlugin.getDefault().getTwistImageRegistry();
        this.executionView = executionView;
        initialize();
    }

    public ExecutionView getExecutionView() {
        return this.executionView;
    }

    /**
     * Compares by reference, so a distinct result object with equal contents does not count; true
     * only for the very instance last passed to initialize(SuiteExecutionResult).
     */
    public boolean isSelectedHistory(ScenarioExecutionHistory history) {
        if (this.currentResult == history.getSuiteResult()) {
            return true;
        }
        return false;

    }

    private void initialize() {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // Thirteen columns match the widgets added in order: three labels of three widgets each
        // (icon, link, count) plus the two bullets between them give 11, then one more bullet and
        // the toolbar make 13. Adding a widget without raising this number wraps the row.
        GridLayout layout = new GridLayout(13, false);
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 0;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        createLabels(composite);
        bullet(composite);
        createDropdown(composite);
        // Lays out from the parent so the new row gets its size; the two true flags flush cached
        // sizes and recurse into children.
        composite.getParent().layout(true, true);
    }

    private void createDropdown(Composite composite) {
        final ToolBar toolBar = new ToolBar(composite, SWT.FLAT | SWT.SHADOW_OUT);
        toolBar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        ToolItem historyToolItem = new ToolItem(toolBar, SWT.DROP_DOWN);
        historyToolItem.setToolTipText("Execution History");
        historyToolItem.setImage(twistImageRegistry.get("execution_history"));
        historyToolItem.addSelectionListener(new HistoryMenuCreator(toolBar, composite, this));
    }

    private void createLabels(Composite composite) {
        // One handler is shared by all three links, so highlighting one link clears the other two.
        final SelectionHandler handler = new SelectionHandler();
        // Runs is the only link created with defaultSelected true, so it starts highlighted; on a
        // click, listeners are notified before the highlight moves.
        totalCount = createLabel(composite, "Runs:", twistImageRegistry.get("EXECUTION_PASSED"),
                new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        notifyShowAll();
                        handler.handleSelectionFor((Link) e.getSource());
                    }
                }, handler, true);

        bullet(composite);

        errorCount = createLabel(composite, "Error:", twistImageRegistry.get("EXECUTION_ERROR"),
                new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        notifyShowErrors();
                        handler.handleSelectionFor((Link) e.getSource());
                    }
                }, handler, false);

        bullet(composite);

        failureCount = createLabel(composite, "Fail:", twistImageRegistry.get("EXECUTION_FAILED"),
                new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        notifyShowFailures();
                        handler.handleSelectionFor((Link) e.getSource());
                    }
                }, handler, false);
    }

    private void notifyShowAll() {
        for (FilterListener listener : listeners) {
            listener.showAll();
        }
    }

    private void notifyShowErrors() {
        for (FilterListener listener : listeners) {
            listener.showErrors();
        }
    }

    private void notifyShowFailures() {
        for (FilterListener listener : listeners) {
            listener.showFailures();
        }
    }

    /**
     * Adds three grid cells (icon, link, count) and returns only the count label, which the caller
     * keeps for later updates. The link is added to the handler before the default selection is
     * applied, so the handler's loop can reach it; a default selection highlights the link without
     * notifying any filter listener.
     */
    private CLabel createLabel(Composite composite, String labelText, Image image, SelectionListener listener,
                               SelectionHandler handler, boolean defaultSelected) {
        CLabel imageLabel = new CLabel(composite, SWT.NONE);
        imageLabel.setImage(image);
        Link label = new Link(composite, SWT.NONE);
        // Wrapping the text in an anchor makes the SWT Link show it as clickable; only clicks on
        // an anchor raise selection events.
        label.setText("<a>" + labelText + "</a>");
        label.setLayoutData(layoutData());
        label.addSelectionListener(listener);
        handler.add(label);
        if (defaultSelected) {
            handler.handleSelectionFor(label);
        }
        CLabel labelNumber = new CLabel(composite, SWT.NONE);
        labelNumber.setLayoutData(layoutData());
        return labelNumber;
    }

    private GridData layoutData() {
        return new GridData(SWT.FILL, SWT.CENTER, true, true);
    }

    private void bullet(Composite composite) {
        Label label = new Label(composite, SWT.NONE);
        // The middle dot is a separator; each call takes one grid column.
        label.setText("\u00b7");
        label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
    }

    /**
     * Writes the counts, e.g. 3 executed of 10 shows Runs 3/10, then remembers the result for
     * isSelectedHistory.
     */
    public void initialize(SuiteExecutionResult suiteResult) {
        setTotalCount(suiteResult.getExecutedScenarios() + "/" + suiteResult.getMaxScenarios());
        setErrorCount("" + suiteResult.getErrorScenarios());
        setFailureCount("" + suiteResult.getFailedScenarios());
        this.currentResult = suiteResult;
    }

    private void setTotalCount(String text) {
        totalCount.setText(text);
        // Each setter lays out the row again, so one initialize or update call triggers three
        // layouts.
        redraw();
    }

    private void redraw() {
        // Lays out the row holding the labels so wider text, such as 10/10 replacing 9/10, gets
        // room.
        totalCount.getParent().layout(true,true);
    }

    private void setErrorCount(String text) {
        errorCount.setText(text);
        redraw();
    }

    private void setFailureCount(String text) {
        failureCount.setText(text);
        redraw();
    }

    public void addFilterListener(FilterListener listener) {
        listeners.addListener(listener);
    }

    /**
     * Same counts as initialize(SuiteExecutionResult), but currentResult is untouched, so it suits
     * progress during a run.
     */
    public void update(SuiteExecutionResult suiteResult) {
        setErrorCount(suiteResult.getErrorScenarios() + "");
        setFailureCount(suiteResult.getFailedScenarios() + "");
        setTotalCount(suiteResult.getExecutedScenarios() + "/" + suiteResult.getMaxScenarios());
    }

    /**
     * Blanks the labels with empty strings rather than zeros; currentResult keeps its old value.
     */
    public void clear() {
        setErrorCount("");
        setFailureCount("");
        setTotalCount("");
    }

    /**
     * Keeps each registered Link's font in step with the selection: the chosen link gets a
     * bold-italic font derived from its own, and every other link returns to the default font.
     */
    public class SelectionHandler {
        Set<Link> linksToHandle = new HashSet<Link>();

        /**
         * Matches with equals against every registered link; passing a link that was never added
         * leaves every link unhighlighted.
         */
        public void handleSelectionFor(Link label) {
            for (Link link : this.linksToHandle) {
                if (link.equals(label)) {
                    highlightSelection(link);
                } else {
                    clearHighlight(link);
                }
            }
        }

        private void highlightSelection(Link link) {
            Font currentFont = link.getFont();
            // Only the first FontData entry is used; its style is ORed with bold and italic, so an
            // already bold font stays bold.
            FontData fontData = currentFont.getFontData()[0];
            Font newFont = new Font(currentFont.getDevice(), fontData.getName(), fontData.getHeight(), fontData
                    .getStyle()
                    | SWT.BOLD | SWT.ITALIC);
            link.setFont(newFont);
        }

        private void clearHighlight(Link link) {
            // Null restores the widget's default font.
            link.setFont(null);
        }

        public void add(Link label) {
            this.linksToHandle.add(label);
        }
    }
}

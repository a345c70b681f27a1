/*
 * Shows run progress as a bar in its own full-width composite. The bar is recreated empty at
 * construction, on initialize() and on clear(). progress() updates the current bar, and done()
 * replaces it with one built by the ExecutionStatus.
 */
package com.thoughtworks.twist.eclipse.ui.views.execution;

import com.richclientgui.toolbox.progressIndicator.CoolProgressBar;
import com.thoughtworks.twist.eclipse.core.TwistImageRegistry;
import com.thoughtworks.twist.eclipse.ui.TwistPlugin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ExecutionProgressBarComposite {

    private CoolProgressBar bar;
    private Composite composite;
    /**
     * Supplies the four images for the bar's ends, filled part and empty track.
     */
    private final TwistImageRegistry twistImageRegistry = TwistPlugin.getDefault().getTwistImageRegistry();

    public ExecutionProgressBarComposite(Composite parent) {
        initialize(parent);
    }

    private void initialize(final Composite parent) {
        composite = new Composite(parent, SWT.NULL);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        composite.setLayout(new GridLayout(1, false));
        createEmptyProgressBar();
    }

    private void createEmptyProgressBar() {
        // The old bar is disposed first, so the composite never holds two bars.
        disposeBar();
        bar = new CoolProgressBar(
                composite, 
                SWT.HORIZONTAL, 
                twistImageRegistry.get("PROGRESS_BAR_LEFT_ACTIVE"), 
                twistImageRegistry.get("PROGRESS_BAR_FULL_ACTIVE"),
                twistImageRegistry.get("PROGRESS_BAR_EMPTY_ACTIVE"), 
                twistImageRegistry.get("PROGRESS_BAR_RIGHT_ACTIVE"));
        GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
        bar.setLayoutData(layoutData);
        bar.updateProgress(0.0);
        // A new layout pass is needed because the bar is added after the composite was first laid
        // out.
        bar.getParent().layout();
    }

    private void disposeBar() {
        // The disposed check avoids disposing a bar twice, for example one already gone with its
        // parent.
        if (bar != null && ! bar.isDisposed()) {
            bar.dispose();
        }        
    }

    public void done(ExecutionStatus executionStatus) {
        disposeBar();
        // The replacement comes from ExecutionStatus, and unlike createEmptyProgressBar no layout
        // call is made here.
        bar = executionStatus.createProgressBar(composite, twistImageRegistry);
    }

    public void progress(double progressRatio) {
        // Updates the bar currently held; 0.0 is the value used for the empty bar.
        bar.updateProgress(progressRatio);
    }

    public void initialize() {
        createEmptyProgressBar();
    }

    public void clear() {
        createEmptyProgressBar();
    }

}

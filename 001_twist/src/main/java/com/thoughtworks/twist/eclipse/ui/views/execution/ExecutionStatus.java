/*
 * Lists the states a scenario or suite can be in and gives each one its behaviour: which counter
 * it bumps on a SuiteExecutionResult, which icon and coloured progress bar it shows, and how it
 * reports a step or table row to a TestListener. mergeInto combines a status with a running suite
 * status by calling the transition method named after this constant on the suite status. The base
 * transitions return this, and each constant overrides only the moves it allows. Traced case by
 * case this ranks FAIL over ERROR over ABORT over PASS over INIT, so a suite keeps its worst
 * status.
 */
package com.thoughtworks.twist.eclipse.ui.views.execution;

import com.richclientgui.toolbox.progressIndicator.CoolProgressBar;
import com.thoughtworks.twist.core.elements.TableHeader;
import com.thoughtworks.twist.core.elements.TableRow;
import com.thoughtworks.twist.core.execution.ErrorInfo;
import com.thoughtworks.twist.core.execution.ExecutionState;
import com.thoughtworks.twist.core.execution.TestListener;
import com.thoughtworks.twist.eclipse.core.TwistImageRegistry;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public enum ExecutionStatus {
    /**
     * Top of the ranking: it overrides no transition, so any status merged into FAIL stays FAIL.
     */
    FAIL {
        @Override
        public void updateStatusCount(SuiteExecutionResult suiteResult) {
            suiteResult.incrementFailedScenarios();
        }

        @Override
        public Image image(TwistImageRegistry twistImageRegistry) {
            return twistImageRegistry.get("EXECUTION_FAILED");
        }

        @Override
        public CoolProgressBar createProgressBar(Composite parent, TwistImageRegistry twistImageRegistry) {
            CoolProgressBar bar = new CoolProgressBar(parent, SWT.HORIZONTAL, twistImageRegistry
                    .get("PROGRESS_BAR_LEFT_RED"),
                    twistImageRegistry.get("PROGRESS_BAR_FULL_RED"), twistImageRegistry
                            .get("PROGRESS_BAR_FULL_RED"), twistImageRegistry
                            .get("PROGRESS_BAR_RIGHT_RED"));
            bar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
            // Every status fills the bar to 1.0; only the images differ. The parent is laid out
            // again so the new bar gets its grid cell.
            bar.updateProgress(1.0);
            bar.getParent().layout();
            return bar;
        }

        @Override
        public ExecutionStatus mergeInto(ExecutionStatus suiteStatus) {
            // Returns FAIL whatever the suite status was, e.g. a suite at ERROR becomes FAIL after
            // a failing scenario.
            return this;
        }

        @Override
        public void handleStatus(TestListener listener, String scenarioName, int lineNo, String line) {
            // The step line serves both as the message and as the ErrorInfo text, with its line
            // number attached.
            listener.fail(line, asErrorInfo(scenarioName, lineNo, line));
        }

        @Override
        public void handleTableStatus(TestListener testListener, TableHeader header, TableRow tableRow,
                                      String currentScenarioName, ExecutionState context, int rowIndex, int lineNo) {
            // Marks one cell per header column, each carrying the whole row's markup text as its
            // error, so a three-column table reports three failed cells per row.
            for (int i = 0; i < header.getColumns().size(); i++) {
                testListener.failCell(context.currentTableIndex(), rowIndex, i, new ErrorInfo(tableRow.markupText()));
            }
        }
    },
    /**
     * Overrides only fail(), so a suite at ERROR can still move to FAIL but not to PASS or ABORT.
     */
    ERROR {
        @Override
        public ExecutionStatus fail() {
            return FAIL;
        }

        @Override
        public void updateStatusCount(SuiteExecutionResult suiteResult) {
            suiteResult.incrementErrorScenarios();
        }

        @Override
        public Image image(TwistImageRegistry twistImageRegistry) {
            return twistImageRegistry.get("EXECUTION_ERROR");
        }

        @Override
        public CoolProgressBar createProgressBar(Composite parent, TwistImageRegistry twistImageRegistry) {
            CoolProgressBar bar = new CoolProgressBar(parent, SWT.HORIZONTAL, twistImageRegistry
                    .get("PROGRESS_BAR_LEFT_RED"),
                    twistImageRegistry.get("PROGRESS_BAR_FULL_RED"), twistImageRegistry
                            .get("PROGRESS_BAR_FULL_RED"), twistImageRegistry
                            .get("PROGRESS_BAR_RIGHT_RED"));
            bar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
            bar.updateProgress(1.0);
            bar.getParent().layout();
            return bar;
        }

        @Override
        public ExecutionStatus mergeInto(ExecutionStatus suiteStatus) {
            // E.g. PASS.error() gives ERROR, while FAIL.error() stays FAIL.
            return suiteStatus.error();
        }

        @Override
        public void handleStatus(TestListener listener, String scenarioName, int lineNo, String line) {
            listener.error(line, asErrorInfo(scenarioName, lineNo, line));
        }

        @Override
        public void handleTableStatus(TestListener testListener, TableHeader header, TableRow tableRow,
                                      String currentScenarioName, ExecutionState context, int rowIndex, int lineNo) {
            for (int i = 0; i < header.getColumns().size(); i++) {
                testListener.errorCell(context.currentTableIndex(), rowIndex, i, new ErrorInfo(tableRow.markupText()));
            }
        }
    },
    /**
     * Allows moves to FAIL, ERROR and ABORT; pass() keeps the default, so merging PASS into PASS
     * stays PASS.
     */
    PASS {
        @Override
        public ExecutionStatus fail() {
            return FAIL;
        }

        @Override
        public ExecutionStatus error() {
            return ERROR;
        }

        @Override
        public ExecutionStatus abort() {
            return ABORT;
        }

        @Override
        public Image image(TwistImageRegistry twistImageRegistry) {
            return twistImageRegistry.get("EXECUTION_PASSED");
        }

        @Override
        public CoolProgressBar createProgressBar(Composite parent, TwistImageRegistry twistImageRegistry) {
            CoolProgressBar bar = new CoolProgressBar(parent, SWT.HORIZONTAL, twistImageRegistry
                    .get("PROGRESS_BAR_LEFT_GREEN"),
                    twistImageRegistry.get("PROGRESS_BAR_FULL_GREEN"), twistImageRegistry
                            .get("PROGRESS_BAR_FULL_GREEN"), twistImageRegistry
                            .get("PROGRESS_BAR_RIGHT_GREEN"));
            bar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
            bar.updateProgress(1.0);
            bar.getParent().layout();
            return bar;
        }

        // Adds nothing; only FAIL and ERROR bump a counter.
        @Override
        public void updateStatusCount(SuiteExecutionResult suiteResult) {
        }

        @Override
        public ExecutionStatus mergeInto(ExecutionStatus suiteStatus) {
            // INIT.pass() gives PASS; every other suite status keeps its value, because INIT is
            // the only constant that overrides pass().
            return suiteStatus.pass();
        }

        @Override
        public void handleStatus(TestListener listener, String scenarioName, int lineNo, String line) {
            listener.pass(line);
        }

        @Override
        public void handleTableStatus(TestListener testListener, TableHeader header, TableRow tableRow,
                                      String currentScenarioName, ExecutionState context, int rowIndex, int lineNo) {
            // Unlike FAIL and ERROR, iterates over the row's cells rather than the header's
            // columns.
            for (int i = 0; i < tableRow.cells().size(); i++) {
                testListener.passCell(context.currentTableIndex(), rowIndex, i);
            }
        }
    },
    /**
     * Ranks above PASS and INIT but below ERROR and FAIL, allowing moves to FAIL and ERROR only.
     */
    ABORT {
        @Override
        public ExecutionStatus fail() {
            return FAIL;
        }

        @Override
        public ExecutionStatus error() {
            return ERROR;
        }

        @Override
        public void updateStatusCount(SuiteExecutionResult suiteResult) {
        }

        @Override
        public Image image(TwistImageRegistry twistImageRegistry) {
            // No icon for this status, so callers receive null.
            return null;
        }

        @Override
        public CoolProgressBar createProgressBar(Composite parent, TwistImageRegistry twistImageRegistry) {
            // Inactive images; the third key is the EMPTY variant, where INIT uses FULL.
            CoolProgressBar bar = new CoolProgressBar(parent, SWT.HORIZONTAL, twistImageRegistry
                    .get("PROGRESS_BAR_LEFT_INACTIVE"),
                    twistImageRegistry.get("PROGRESS_BAR_FULL_INACTIVE"), twistImageRegistry
                            .get("PROGRESS_BAR_EMPTY_INACTIVE"), twistImageRegistry
                            .get("PROGRESS_BAR_RIGHT_INACTIVE"));
            bar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
            bar.updateProgress(1.0);
            bar.getParent().layout();
            return bar;
        }

        @Override
        public ExecutionStatus mergeInto(ExecutionStatus suiteStatus) {
            // PASS.abort() and INIT.abort() give ABORT; ERROR and FAIL keep their value.
            return suiteStatus.abort();
        }

        @Override
        public void handleStatus(TestListener listener, String scenarioName, int lineNo, String line) {
            // Aborts the scenario; the line, name and line number are not passed on.
            listener.abortScenario();
        }

        @Override
        public void handleTableStatus(TestListener testListener, TableHeader header, TableRow tableRow,
                                      String currentScenarioName, ExecutionState context, int rowIndex, int lineNo) {
            testListener.abortScenario();
        }
    },
    /**
     * Starting status: it overrides every transition, so the first status merged in replaces it.
     */
    INIT {
        @Override
        public ExecutionStatus fail() {
            return FAIL;
        }

        @Override
        public ExecutionStatus error() {
            return ERROR;
        }

        @Override
        public ExecutionStatus pass() {
            return PASS;
        }

        @Override
        public ExecutionStatus abort() {
            return ABORT;
        }

        @Override
        public void updateStatusCount(SuiteExecutionResult suiteResult) {
        }

        @Override
        public Image image(TwistImageRegistry twistImageRegistry) {
            return null;
        }

        @Override
        public CoolProgressBar createProgressBar(Composite parent, TwistImageRegistry twistImageRegistry) {
            CoolProgressBar bar = new CoolProgressBar(parent, SWT.HORIZONTAL, twistImageRegistry
                    .get("PROGRESS_BAR_LEFT_INACTIVE"),
                    twistImageRegistry.get("PROGRESS_BAR_FULL_INACTIVE"), twistImageRegistry
                            .get("PROGRESS_BAR_FULL_INACTIVE"), twistImageRegistry
                            .get("PROGRESS_BAR_RIGHT_INACTIVE"));
            bar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
            bar.updateProgress(1.0);
            bar.getParent().layout();
            return bar;
        }

        @Override
        public ExecutionStatus mergeInto(ExecutionStatus suiteStatus) {
            // No constant overrides init(), so this returns the suite status unchanged.
            return suiteStatus.init();
        }

        // Steps still in the initial status report nothing to the listener.
        @Override
        public void handleStatus(TestListener listener, String scenarioName, int lineNo, String line) {
        }

        @Override
        public void handleTableStatus(TestListener testListener, TableHeader header, TableRow tableRow,
                                      String scenarioName, ExecutionState context, int rowIndex, int lineNo) {
        }
    };

    /**
     * Default transitions keep the current status; a constant overrides one only where the move is
     * allowed, and that is how mergeInto enforces the ranking.
     */
    public ExecutionStatus fail() {
        return this;
    }

    public ExecutionStatus error() {
        return this;
    }

    public ExecutionStatus init() {
        return this;
    }

    public ExecutionStatus abort() {
        return this;
    }

    /**
     * FAIL adds to the failed count and ERROR to the error count; the other constants leave both
     * unchanged.
     */
    public abstract void updateStatusCount(SuiteExecutionResult suiteResult);

    public ExecutionStatus pass() {
        return this;
    }

    @Override
    public String toString() {
        // Keeps the first letter of the constant name and lower-cases the rest, e.g. ERROR becomes
        // Error.
        String s = super.toString();
        return s.substring(0, 1) + s.substring(1).toLowerCase();
    }

    public abstract Image image(TwistImageRegistry twistImageRegistry);

    public abstract CoolProgressBar createProgressBar(Composite parent, TwistImageRegistry twistImageRegistry);

    public abstract ExecutionStatus mergeInto(ExecutionStatus suiteStatus);

    public abstract void handleStatus(TestListener testListener, String scenarioName, int lineNo, String line);

    public abstract void handleTableStatus(TestListener testListener, TableHeader header, TableRow tableRow,
                                           String currentScenarioName, ExecutionState context, int rowIndex, int lineNo);

    /**
     * Wraps the step line in an ErrorInfo tagged with its line number.
     */
    protected ErrorInfo asErrorInfo(String scenarioName, int lineNo, String line) {
        ErrorInfo errorInfo = new ErrorInfo(line);
        errorInfo.setLineNo(lineNo);
        return errorInfo;
    }

}

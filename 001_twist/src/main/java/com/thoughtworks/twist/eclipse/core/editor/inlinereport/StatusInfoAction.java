/*
 * Decides how a scenario's line in the editor is painted by calling the pass, fail or error
 * callback of a ScenarioPaintListener. A caller picks one of the nested implementations for the
 * run's overall status. It then calls run once per scenario, passing that scenario's counter, and
 * reads lineDisplayStyle for the style the action was built with. The failure and error variants
 * look up each scenario in a shared ErrorInfo, so a scenario inside a failing run can still be
 * painted as passed or as the other kind of problem.
 */
package com.thoughtworks.twist.eclipse.core.editor.inlinereport;

import com.thoughtworks.twist.core.execution.ErrorInfo;

public interface StatusInfoAction {

    /**
     * scenarioCount selects the per-scenario entry in the ErrorInfo held by the failure and error
     * variants; PassInfoAction ignores it.
     */
    public void run(ScenarioPaintListener paintListener, int actualLineToPaint, String scenarioText, int scenarioCount);

    public LineDisplayStyle lineDisplayStyle();

    /**
     * Paints every scenario as passed without looking at any error details.
     */
    static class PassInfoAction implements StatusInfoAction {
        private final LineDisplayStyle successStatus;

        public PassInfoAction(LineDisplayStyle successStatus) {
            this.successStatus = successStatus;
        }

        public void run(ScenarioPaintListener paintListener, int actualLineToPaint, String scenarioText, int scenarioCount) {
            paintListener.pass(actualLineToPaint, scenarioText);
        }

        public LineDisplayStyle lineDisplayStyle() {
            return this.successStatus;
        }
    }

    static class FailInfoAction implements StatusInfoAction {
        private final ErrorInfo info;
        private final LineDisplayStyle failureStatus;

        public FailInfoAction(LineDisplayStyle failureStatus, ErrorInfo info) {
            this.failureStatus = failureStatus;
            this.info = info;
        }

        public void run(ScenarioPaintListener paintListener, int actualLineToPaint, String scenarioText, int scenarioCount) {

            // A recorded error is painted as an error only when it is unhandled, otherwise as a
            // failure. A scenario with no error is painted as passed only if it ran: with
            // scenarioCount 3, where errorAt(3) and hasExecuted(3) are both false, nothing is
            // painted.
            if (info.errorAt(scenarioCount)) {
                ErrorInfo actual = info.getErrorAt(scenarioCount);
                if (actual.isUnhandledError()) {
                    paintListener.error(actualLineToPaint, scenarioText, actual);
                } else {
                    paintListener.fail(actualLineToPaint, scenarioText, actual);
                }
            } else if (info.hasExecuted(scenarioCount)) {
                paintListener.pass(actualLineToPaint, scenarioText);
            }

        }

        public LineDisplayStyle lineDisplayStyle() {
            return this.failureStatus;
        }
    }

    static class VerificationFailedInfoAction implements StatusInfoAction {
        private final ErrorInfo info;
        private final LineDisplayStyle failureStatus;

        public VerificationFailedInfoAction(LineDisplayStyle failureStatus, ErrorInfo info) {
            this.failureStatus = failureStatus;
            this.info = info;
        }

        public void run(ScenarioPaintListener paintListener, int actualLineToPaint, String scenarioText, int scenarioCount) {

            if (info.errorAt(scenarioCount)) {
                ErrorInfo actual = info.getErrorAt(scenarioCount);
                if (actual.isUnhandledError()) {
                    paintListener.error(actualLineToPaint, scenarioText, actual);
                } else {
                    paintListener.fail(actualLineToPaint, scenarioText, actual);
                }
            } else {
                paintListener.pass(actualLineToPaint, scenarioText);
            }

        }

        public LineDisplayStyle lineDisplayStyle() {
            return this.failureStatus;
        }
    }

    static class ErrorInfoAction implements StatusInfoAction {
        private final ErrorInfo info;
        private final LineDisplayStyle errorStatus;

        public ErrorInfoAction(LineDisplayStyle errorStatus, ErrorInfo info) {
            this.errorStatus = errorStatus;
            this.info = info;
        }

        public void run(ScenarioPaintListener paintListener, int actualLineToPaint, String scenarioText, int scenarioCount) {
            if (info.errorAt(scenarioCount)) {
                ErrorInfo actual = info.getErrorAt(scenarioCount);
                // This reverses the failure variants' test: only verification failures become
                // fail, and every other recorded error is painted as an error.
                if (actual.isVerificationFailure()) {
                    paintListener.fail(actualLineToPaint, scenarioText, actual);
                } else {
                    paintListener.error(actualLineToPaint, scenarioText, actual);
                }
            } else if (info.hasExecuted(scenarioCount)) {
                paintListener.pass(actualLineToPaint, scenarioText);
            }
        }

        public LineDisplayStyle lineDisplayStyle() {
            return this.errorStatus;
        }
    }

}

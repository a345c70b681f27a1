/*
 * Wraps a TestListener so that each callback runs on the workbench's SWT display thread instead of
 * the calling thread. decorate builds the wrapper around the workbench display. Every method then
 * posts a Runnable that calls the same method on the wrapped listener. All callbacks except
 * preconditionExecuted use asyncExec and return at once, and SWT runs queued runnables in posting
 * order, so the delegate sees events in the order they were raised. preconditionExecuted uses
 * syncExec, which blocks the caller until the delegate has handled it.
 */
package com.thoughtworks.twist.eclipse.ui.views.execution;

import com.thoughtworks.twist.core.CollectionExecutionInfo;
import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.execution.ErrorInfo;
import com.thoughtworks.twist.core.execution.ExecutedStage;
import com.thoughtworks.twist.core.execution.ExecutionResult;
import com.thoughtworks.twist.core.execution.MethodInstance;
import com.thoughtworks.twist.core.execution.TestListener;
import com.thoughtworks.twist.core.line.LineContent;
import com.thoughtworks.twist.messaging.event.ScenarioExecutionInfo;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class UIThreadTestListenerNotifier implements TestListener {
    /**
     * Receives every forwarded call, always on the display thread.
     */
    final private TestListener listener;
    final private Display display;

    /**
     * Private, so instances come only from decorate.
     */
    private UIThreadTestListenerNotifier(Display display, TestListener listener) {
        this.display = display;
        this.listener = listener;
    }

    /**
     * Needs a running workbench, because the display comes from PlatformUI.getWorkbench().
     */
    public static TestListener decorate(TestListener listener) {
        return new UIThreadTestListenerNotifier(PlatformUI.getWorkbench().getDisplay(), listener);
    }

    /**
     * The arguments are final so the anonymous Runnable can capture them. The delegate reads them
     * only when the runnable runs later, so the caller should not change objects such as the
     * ErrorInfo after this returns.
     */
    public void error(final String text, final ErrorInfo info) {
        display.asyncExec(new Runnable() {
            public void run() {
                listener.error(text, info);
            }
        });
    }

    public void verificationFailed(final String text, final ErrorInfo info) {
        display.asyncExec(new Runnable() {
            public void run() {
                listener.verificationFailed(text, info);
            }
        });
    }

    public void executionEnd(final long currentTimeMilliseconds) {
        display.asyncExec(new Runnable() {
            public void run() {
                listener.executionEnd(currentTimeMilliseconds);
            }
        });
    }

    public void executionStart(final CollectionExecutionInfo scenariosInfo) {
        display.asyncExec(new Runnable() {
            public void run() {
                listener.executionStart(scenariosInfo);
            }
        });
    }

    public void fail(final String text, final ErrorInfo info) {
        display.asyncExec(new Runnable() {
            public void run() {
                listener.fail(text, info);
            }
        });
    }

    /**
     * lineStart and lineEnd reach the delegate after the caller has already moved on, because
     * asyncExec does not wait.
     */
    public void lineEnd(final int line, final LineContent lineContents) {
        display.asyncExec(new Runnable() {
            public void run() {
                listener.lineEnd(line, lineContents);
            }
        });
    }

    public void lineStart(final int line, final LineContent lineContent) {
        display.asyncExec(new Runnable() {
            public void run() {
                listener.lineStart(line, lineContent);
            }
        });
    }

    public void scenarioEnd(final String testName, final long currentTimeInMilliSeconds) {
        display.asyncExec(new Runnable() {
            public void run() {
                listener.scenarioEnd(testName, System.currentTimeMillis());
            }
        });
    }

    public void scenarioStart(final ScenarioExecutionInfo scenarioToBeExecuted, long currentTimeInMilliSeconds) {
        display.asyncExec(new Runnable() {
            public void run() {
                listener.scenarioStart(scenarioToBeExecuted, System.currentTimeMillis());
            }
        });
    }

    /**
     * Table, row and column indices are passed through as given, with no range checking in this
     * wrapper.
     */
    public void failCell(final int tableIndex, final int rowIndex, final int columnIndex, final ErrorInfo info) {
        display.asyncExec(new Runnable() {
            public void run() {
                listener.failCell(tableIndex, rowIndex, columnIndex, info);
            }
        });
    }

    public void passCell(final int tableIndex, final int rowIndex, final int columnIndex) {
        display.asyncExec(new Runnable() {
            public void run() {
                listener.passCell(tableIndex, rowIndex, columnIndex);
            }
        });
    }

    public void errorCell(final int tableIndex, final int rowIndex, final int columnIndex, final ErrorInfo info) {
        display.asyncExec(new Runnable() {
            public void run() {
                listener.errorCell(tableIndex, rowIndex, columnIndex, info);
            }
        });
    }

    public void errorInExecution(final String message, final ErrorInfo errorInfo) {
        display.asyncExec(new Runnable() {
            public void run() {
                listener.errorInExecution(message, errorInfo);
            }
        });
    }

    public void pass(final String text) {
        display.asyncExec(new Runnable() {
            public void run() {
                listener.pass(text);
            }
        });
    }

    /**
     * Even an abort is only queued, and the caller continues without waiting for the delegate.
     */
    public void abortScenario() {
        display.asyncExec(new Runnable() {
            public void run() {
                listener.abortScenario();
            }
        });
    }

    public void methodNotFound(final MethodInstance method, final ErrorInfo error) {
        display.asyncExec(new Runnable() {
            public void run() {
                listener.methodNotFound(method, error);
            }
        });
    }

    public void handleComment(final String comment) {
        display.asyncExec(new Runnable() {
            public void run() {
                listener.handleComment(comment);
            }
        });
    }

    public void preconditionFixtureNotImplemented(final Fixture fixture) {
        display.asyncExec(new Runnable() {
            public void run() {
                listener.preconditionFixtureNotImplemented(fixture);
            }
        });
    }

    /**
     * syncExec makes the caller wait until the delegate has handled the precondition result. It
     * goes through the same queue, so async callbacks posted earlier run before it. Called on the
     * display thread itself, the runnable runs directly.
     */
    public void preconditionExecuted(final ExecutionResult result, final ExecutedStage method, final int preconditionPosition) {
        display.syncExec(new Runnable() {
            public void run() {
                listener.preconditionExecuted(result, method, preconditionPosition);
            }
        });
    }

}

/*
 * Listens to test execution events and, when each scenario ends, colours its row in the scenario
 * editor as error, failure or pass. scenarioStart stores the running scenario and a fresh
 * ScenarioExecutionStatusInfo. The error, fail, verificationFailed and pass callbacks record into
 * that status object. scenarioEnd reads it back and uses the row index of the stored scenario. The
 * status callbacks and scenarioEnd therefore need scenarioStart to have run first for the current
 * scenario. Every other listener callback does nothing here.
 */
package com.thoughtworks.twist.eclipse.core.editor.inlinereport;

import com.thoughtworks.twist.core.CollectionExecutionInfo;
import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.execution.ErrorInfo;
import com.thoughtworks.twist.core.execution.ExecutedStage;
import com.thoughtworks.twist.core.execution.ExecutionResult;
import com.thoughtworks.twist.core.execution.MethodInstance;
import com.thoughtworks.twist.core.execution.TestListener;
import com.thoughtworks.twist.core.line.LineContent;
import com.thoughtworks.twist.eclipse.core.Disposable;
import com.thoughtworks.twist.eclipse.ui.editor.ScenarioEditor;
import com.thoughtworks.twist.eclipse.ui.views.execution.ScenarioExecutionStatusInfo;
import com.thoughtworks.twist.messaging.event.ScenarioExecutionInfo;

public class TableDrivenScenarioRowPaintingListener implements TestListener, Disposable {

    private final ScenarioEditor scenarioEditor;
    /**
     * Set by scenarioStart; scenarioEnd takes the row to colour from it.
     */
    private ScenarioExecutionInfo currentExecutingScenario;
    /**
     * Replaced on every scenarioStart, so a status never carries over from one scenario to the
     * next.
     */
    protected ScenarioExecutionStatusInfo scenarioInfo;

    public TableDrivenScenarioRowPaintingListener(ScenarioEditor scenarioEditor) {
        this.scenarioEditor = scenarioEditor;
        // Registers itself with the editor as a Disposable; dispose here does nothing.
        scenarioEditor.addDisposable(this);
    }

    public void abortScenario() {

    }

    public void error(String scenarioText, ErrorInfo info) {
        scenarioInfo.error(scenarioText, info);
    }

    /**
     * A verification failure is recorded exactly like fail, so scenarioEnd colours it as a failure
     * row.
     */
    public void verificationFailed(String scenarioText, ErrorInfo info) {
        scenarioInfo.fail(scenarioText, info);
    }

    public void errorCell(int tableIndex, int rowIndex, int columnIndex, ErrorInfo info) {

    }

    public void errorInExecution(String message, ErrorInfo errorInfo) {

    }

    public void executionEnd(long currentTimeInMilliSeconds) {

    }

    public void executionStart(CollectionExecutionInfo scenariosInfo) {

    }

    public void fail(String scenarioText, ErrorInfo info) {
        scenarioInfo.fail(scenarioText, info);

    }

    public void failCell(int tableIndex, int rowIndex, int columnIndex, ErrorInfo info) {

    }

    public void handleComment(String comment) {

    }

    public void lineEnd(int line, LineContent stepInfo) {

    }

    public void lineStart(int line, LineContent stepInfo) {

    }

    public void methodNotFound(MethodInstance method, ErrorInfo error) {

    }

    public void pass(String scenarioText) {
        // The scenario text is not passed on; only the fact that a pass occurred is recorded.
        scenarioInfo.pass();
    }

    public void passCell(int tableIndex, int rowIndex, int columnIndex) {

    }

    public void preconditionExecuted(ExecutionResult methodInstance, ExecutedStage method, int indentLevel) {

    }

    public void preconditionFixtureNotImplemented(Fixture fixture) {

    }

    public void scenarioEnd(String scenarioName, long currentTimeInMilliSeconds) {
        // Error is checked before failure, so a status reporting both colours the row as an error;
        // only when neither is reported is the row passed.
        if (scenarioInfo.isError()) {
            this.scenarioEditor.errorRow(currentExecutingScenario.rowIndex());
        } else if (scenarioInfo.isFailure()) {
            this.scenarioEditor.failRow(currentExecutingScenario.rowIndex());
        } else {
            this.scenarioEditor.passRow(currentExecutingScenario.rowIndex());
        }

    }

    public void scenarioStart(ScenarioExecutionInfo scenarioToBeExecuted, long currentTimeInMilliSeconds) {
        this.currentExecutingScenario = scenarioToBeExecuted;
        // A new status object per scenario keeps results from leaking between rows.
        this.scenarioInfo = new ScenarioExecutionStatusInfo();

    }

    public void dispose() {

    }
}

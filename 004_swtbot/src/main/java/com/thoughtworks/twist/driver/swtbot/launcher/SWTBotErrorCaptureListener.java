package com.thoughtworks.twist.driver.swtbot.launcher;

import com.thoughtworks.twist.core.ProjectDetails;
import com.thoughtworks.twist.core.execution.ErrorInfo;
import com.thoughtworks.twist.core.execution.report.Console;
import com.thoughtworks.twist.core.execution.report.ReportOutputListener;
import com.thoughtworks.twist.core.execution.report.TestResults;

import java.io.File;

import org.eclipse.swtbot.eclipse.finder.SWTWorkbenchBot;
import org.eclipse.swtbot.eclipse.finder.widgets.SWTBotView;

/**
 * Capture console output and add it as a comment to the report.
 *
 * On every failure or error the text of the "Console" view is read and added as a comment,
 * which helps diagnostics.
 *
 */
public class SWTBotErrorCaptureListener extends ReportOutputListener {

    public SWTBotErrorCaptureListener(File outputPath, Console console,
            TestResults results, ProjectDetails projectDetails) {
        super(outputPath, console, results, projectDetails);
    }

    /**
     * Each failure and error hook first lets the base report record the event, then appends the
     * console text, so the comment follows the failure it explains.
     */
    @Override public void fail(String scenario, ErrorInfo info) {
        super.fail(scenario, info);
        captureErrorInfo();
    }

    /**
     * A new bot looks up the view titled "Console" and shows it before reading its styled text; if
     * no such view is open the lookup fails and the failure escapes this listener.
     */
    private void captureErrorInfo() {
        SWTWorkbenchBot swtBot = new SWTWorkbenchBot();
        SWTBotView consoleView = swtBot.viewByTitle("Console");
        consoleView.show();
        String console =  consoleView.bot().styledText().getText();

        handleComment("The console said: " + console);
    }

    // A step whose verification fails (an AssertionError) is reported so by the executor.
    @Override public void verificationFailed(String text, ErrorInfo info) {
        super.verificationFailed(text, info);
        captureErrorInfo();
    }

    @Override public void failCell(int step, int row, int cell, ErrorInfo info) {
        super.failCell(step, row, cell, info);
        captureErrorInfo();
    }

    @Override public void error(String scenario, ErrorInfo info) {
        super.error(scenario, info);
        captureErrorInfo();
    }

    @Override public void errorCell(int step, int row, int cell, ErrorInfo info) {
        super.errorCell(step, row, cell, info);
        captureErrorInfo();
    }

    @Override public void errorInExecution(String message, ErrorInfo e) {
        super.errorInExecution(message, e);
        captureErrorInfo();
    }

}

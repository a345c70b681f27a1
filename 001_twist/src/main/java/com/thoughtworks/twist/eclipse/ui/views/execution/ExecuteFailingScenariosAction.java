/*
 * Action that reruns every scenario whose result in the table is an error or a failure, taking the
 * launch project from the first result.
 */
package com.thoughtworks.twist.eclipse.ui.views.execution;

import com.thoughtworks.twist.eclipse.ui.util.EclipseUtil;

import org.eclipse.jface.viewers.TableViewer;

class ExecuteFailingScenariosAction extends ExecuteScenariosAction {

    private TestResult[] testResults;

    ExecuteFailingScenariosAction(TableViewer tableViewer) {
        super("Execute Failing Scenarios");
        // The table input must be a SuiteResults, or the cast fails.
        SuiteResults executionResults = (SuiteResults) tableViewer.getInput();
        testResults = executionResults.toArray();
        // The project is resolved from the first result before files are collected. With no
        // results, the action is disabled instead. deriveProject throws if that result's file does
        // not exist.
        initializeProjectName();
        initializeFiles();
    }

    private void initializeFiles() {

        for (TestResult testResult : testResults) {
            if (testResult.isError() || testResult.isFailed()) {
                files.add(EclipseUtil.fileFromLocation(testResult.getTestName()));
            }
        }
        // Disabled when nothing failed; for example, three passing results leave the file list
        // empty.
        if (files.isEmpty()) {
            setEnabled(false);
        }

    }

    private void initializeProjectName() {
        if (testResults.length == 0) {
            setEnabled(false);
        } else {
            TestResult testResult = testResults[0];
            project = deriveProject(testResult);
        }
    }

}

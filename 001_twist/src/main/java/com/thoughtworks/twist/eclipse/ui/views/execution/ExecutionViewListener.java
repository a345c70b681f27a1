/*
 * Declares two callbacks that mark when an execution starts and ends.
 */
package com.thoughtworks.twist.eclipse.ui.views.execution;

public interface ExecutionViewListener {
    void executionStart();
    void executionEnd();
}

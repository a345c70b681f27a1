package com.thoughtworks.twist.eclipse.ui.views.execution;

/**
 * Exposes an execution's overall status and its count of completed work.
 */
public interface IExecutionProgress  {

    ExecutionStatus status();

    int completion();

}

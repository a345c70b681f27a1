/*
 * Contract for running an execution for a project, with the listeners that will receive its
 * events.
 */
package com.thoughtworks.twist.eclipse.ui.execution;

import com.thoughtworks.twist.core.execution.TestListener;

import java.util.List;

import org.eclipse.core.resources.IProject;

public interface ExecutionLaunch {

    public void execute(IProject project, List<TestListener> listeners);
}

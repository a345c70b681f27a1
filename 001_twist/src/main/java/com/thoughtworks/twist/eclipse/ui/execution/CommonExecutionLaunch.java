/*
 * Wraps another launch and adds the project's standard hook listeners to the caller's list before
 * passing execution on. This changes the caller's list, so those listeners remain in it after
 * execute returns.
 */
package com.thoughtworks.twist.eclipse.ui.execution;

import com.thoughtworks.twist.core.execution.TestListener;

import java.util.List;

import org.eclipse.core.resources.IProject;

public class CommonExecutionLaunch extends DecoratedLaunch {

    public CommonExecutionLaunch(ExecutionLaunch launch) {
	super(launch);
    }

    @Override
    public void execute(IProject project, List<TestListener> listeners) {
	listeners.addAll(HookExecutionListeners.standardListeners(project));
	super.execute(project, listeners);
    }
}

/*
 * Base for launch decorators. It keeps the wrapped launch and by default forwards execute to it
 * unchanged. Subclasses add listeners to the list and then call super.execute.
 */
package com.thoughtworks.twist.eclipse.ui.execution;

import com.thoughtworks.twist.core.execution.TestListener;

import java.util.List;

import org.eclipse.core.resources.IProject;

public abstract class DecoratedLaunch implements ExecutionLaunch {

    /**
     * The launch that every call is passed on to, fixed at construction.
     */
    private final ExecutionLaunch decorated;

    public DecoratedLaunch(ExecutionLaunch launch) {
	this.decorated = launch;
    }

    public void execute(IProject project, List<TestListener> listeners) {
	decorated.execute(project, listeners);
    }

}

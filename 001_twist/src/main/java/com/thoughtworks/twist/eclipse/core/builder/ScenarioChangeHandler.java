/*
 * First link of the builder's change-handler chain: scenario files are validated here, and other
 * resources are passed to the next handler.
 */
package com.thoughtworks.twist.eclipse.core.builder;

import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class ScenarioChangeHandler implements ResourceChangeHandler {
    private final ScenarioBuilder scenarioBuilder;
    /**
     * Set through next; it must be set before a non-scenario resource arrives.
     */
    private ResourceChangeHandler next;

    ScenarioChangeHandler(ScenarioBuilder scenarioBuilder) {
        this.scenarioBuilder = scenarioBuilder;
    }
    public boolean validate(IResource resource) throws CoreException {
        if (TwistCorePlugin.getDefault().getTwistWorkspace().isScenario(resource)) {
            this.scenarioBuilder.validateScenario(resource);
            return true;
        } else {
            return next.validate(resource);
        }
    }
    public void next(ResourceChangeHandler changeHandler) {
        this.next = changeHandler;
    }

    /**
     * A deleted scenario needs no action here, and returning true lets the visitor continue.
     */
    public boolean onDelete(IResource resource) throws CoreException {
        if (TwistCorePlugin.getDefault().getTwistWorkspace().isScenario(resource)) {
            return true;
        } else {
            return next.onDelete(resource);
        }
    }
}

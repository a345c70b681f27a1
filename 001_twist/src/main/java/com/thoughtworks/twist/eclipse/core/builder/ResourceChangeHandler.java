/*
 * One link in a chain of resource handlers: validate covers added or changed files, onDelete
 * covers removed ones, and next sets the delegate.
 */
package com.thoughtworks.twist.eclipse.core.builder;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public interface ResourceChangeHandler {
    public boolean validate(IResource resource) throws CoreException;

    void next(ResourceChangeHandler changeHandler);

    public boolean onDelete(IResource resource) throws CoreException;
}

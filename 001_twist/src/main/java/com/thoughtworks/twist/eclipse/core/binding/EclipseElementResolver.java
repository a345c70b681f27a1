/*
 * Extends the core element resolver with Eclipse hooks: it listens for Java element changes, is
 * set up per project through init, classifies getter and setter methods, and has a simple-name
 * cache that can be flushed.
 */
package com.thoughtworks.twist.eclipse.core.binding;

import com.thoughtworks.twist.core.reference.ElementResolver;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IElementChangedListener;

public interface EclipseElementResolver<T, C, M> extends ElementResolver<T>, IElementChangedListener {
    void init(IProject project);

    boolean isGetter(M method) throws CoreException;

    boolean isSetter(M method) throws CoreException;

    String stripSignatureToFQN(String signature);

    void flushSimpleNameCache();
}

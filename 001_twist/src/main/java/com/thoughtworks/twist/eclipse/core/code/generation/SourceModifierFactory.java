/*
 * Contract for building an ISourceModifier of type T, tied to a project through init.
 */
package com.thoughtworks.twist.eclipse.core.code.generation;

import com.thoughtworks.twist.language.core.ISourceModifier;

import org.eclipse.core.resources.IProject;

public interface SourceModifierFactory<T> {
	ISourceModifier<T> sourceModifier();
	void init(IProject project);
}

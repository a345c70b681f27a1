/*
 * Supplies Java source modifiers for a workspace project. init stores the project, and each
 * sourceModifier call looks up its Java project in the Java model and builds a new
 * JavaSourceModifier, so init must come first.
 */
package com.thoughtworks.twist.language.java;

import com.thoughtworks.twist.eclipse.core.code.generation.SourceModifierFactory;
import com.thoughtworks.twist.language.core.ISourceModifier;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.internal.core.JavaModelManager;

public class JavaSourceModifierFactory implements SourceModifierFactory {

	private IProject project;

	@Override
	public void init(IProject project) {
		this.project = project;
	}

	@Override
	public ISourceModifier<IJavaElement> sourceModifier() {
		return new JavaSourceModifier(JavaModelManager.getJavaModelManager().getJavaModel().getJavaProject(project));
	}
}

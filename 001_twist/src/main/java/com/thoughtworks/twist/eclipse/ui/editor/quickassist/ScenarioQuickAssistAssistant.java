/*
 * Quick-assist assistant for the scenario editor. It installs a ScenarioQuickAssistProcessor built
 * from the project, file, viewer and runtime, and forwards canAssist and canFix to whichever
 * processor is set. The processor accepts every invocation context, so only fixing is limited, to
 * unimplemented-step annotations.
 */
package com.thoughtworks.twist.eclipse.ui.editor.quickassist;

import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.eclipse.core.editor.ScenarioSourceViewer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.quickassist.IQuickAssistAssistant;
import org.eclipse.jface.text.quickassist.IQuickAssistInvocationContext;
import org.eclipse.jface.text.quickassist.QuickAssistAssistant;
import org.eclipse.jface.text.source.Annotation;

public class ScenarioQuickAssistAssistant extends QuickAssistAssistant implements IQuickAssistAssistant {
	public ScenarioQuickAssistAssistant(IProject project, IFile file, ScenarioSourceViewer viewer, RuntimeLanguage<?> runtime) {
		setQuickAssistProcessor(new ScenarioQuickAssistProcessor(project, file, viewer, runtime));
	}

	@Override public boolean canAssist(IQuickAssistInvocationContext invocationContext) {
		return getQuickAssistProcessor().canAssist(invocationContext);
	}

	@Override public boolean canFix(Annotation annotation) {
		return getQuickAssistProcessor().canFix(annotation);
	}
}

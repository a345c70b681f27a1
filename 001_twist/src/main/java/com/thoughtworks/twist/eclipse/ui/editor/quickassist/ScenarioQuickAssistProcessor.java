/*
 * Computes quick-assist proposals for the scenario editor. On each request it maps the cursor
 * offset to a scenario line and creates a fresh DefaultQuickAssistAction. The scenario then calls
 * back into that action for the element at the offset. The action asks
 * ListItemQuickAssistProposals or ListFixtureQuickAssistProposals for proposals and keeps the
 * latest list. Manual scenarios get an empty array.
 */
package com.thoughtworks.twist.eclipse.ui.editor.quickassist;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.assist.QuickAssistAction;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.line.SimpleListItem;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.ScenarioSourceViewer;
import com.thoughtworks.twist.eclipse.core.editor.problems.UnImplementedAnnotation;
import com.thoughtworks.twist.eclipse.core.editor.quickassist.ListFixtureQuickAssistProposals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.quickassist.IQuickAssistInvocationContext;
import org.eclipse.jface.text.quickassist.IQuickAssistProcessor;
import org.eclipse.jface.text.source.Annotation;

public class ScenarioQuickAssistProcessor implements IQuickAssistProcessor {

	private RuntimeLanguage<?> runtime;
	private final IProject project;
	private final IFile file;
	private final ScenarioSourceViewer viewer;

	public ScenarioQuickAssistProcessor(IProject project, IFile file, ScenarioSourceViewer viewer, RuntimeLanguage<?> runtime) {
		this.project = project;
		this.file = file;
		this.viewer = viewer;
		this.runtime = runtime;
	}

	public boolean canAssist(IQuickAssistInvocationContext invocationContext) {
		return true;
	}

	public boolean canFix(Annotation annotation) {
		// Only UnImplementedAnnotation instances count as fixable; any other annotation gets no
		// quick fix here.
		return annotation instanceof UnImplementedAnnotation;
	}

	public ICompletionProposal[] computeQuickAssistProposals(IQuickAssistInvocationContext context) {
		// Assumes the invoking viewer is a ScenarioSourceViewer. The scenario comes from the
		// context's viewer, while the viewer field serves only as the presentation handed to
		// proposals.
		ScenarioSourceViewer sourceViewer = (ScenarioSourceViewer)(context.getSourceViewer());
		Scenario scenario = sourceViewer.getScenario();
		// The line number is computed up front because the action passes it to the recording
		// proposals.
		int lineNumber = scenario.actualLineAtActualOffset(context.getOffset());
		DefaultQuickAssistAction action = new DefaultQuickAssistAction(project, lineNumber);
		if (!scenario.isManual()) {
			scenario.quickAssist(runtime, TwistCorePlugin.getDefault().validationModel(project), context.getOffset(), action);
			// Proposals are read right after quickAssist returns, so they reflect the callbacks
			// made during that call; with no callback the result is an empty array.
			return action.proposals();
		} 
		return new ICompletionProposal[0];
	}

	public String getErrorMessage() {
		return "Unable to open quick assist. Twist pooped!";
	}
	
	/**
	 * Each assist callback replaces the whole proposal list instead of appending to it, so if
	 * several fire in one request only the last one's proposals are shown.
	 */
	private class DefaultQuickAssistAction implements QuickAssistAction {
		private List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
		private final IProject project;
		private final int lineNumber;

		public DefaultQuickAssistAction(IProject project, int lineNumber) {
			this.project = project;
			this.lineNumber = lineNumber;
		}

		public ICompletionProposal[] proposals() { return proposals.toArray(new ICompletionProposal[0]); }

		public void assistInvalidListItem(ListItem listItem, String aReason) {
			proposals = quickAssistProposal().forInvalidListItem(listItem, runtime, aReason);
		}

		/**
		 * A new ListItemQuickAssistProposals is built per callback, with the viewer as its refresh
		 * presentation.
		 */
		private ListItemQuickAssistProposals quickAssistProposal() {
			return ListItemQuickAssistProposals.scenarioEditorProposals(viewer);
		}

		public void assistUnimplementedListItem(SimpleListItem listItem, List<String> fixtures) {
			proposals = quickAssistProposal().forUnimplementedListItem(listItem, lineNumber, fixtures, runtime, project, file);
		}

		public void assistExistingListItem(SimpleListItem listItem, String fixtureName) {
			proposals = quickAssistProposal().forExistingListItem(listItem, lineNumber, fixtureName, runtime, project, file);
		}

		public void assistFixture(String fixture) {
			proposals = new ListFixtureQuickAssistProposals(viewer).create(fixture, project, runtime);
		}

		public void assistPrecondition(Precondition precondtion) { }
	}
}

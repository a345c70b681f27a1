/*
 * Supplies content-assist proposals for the scenario and concept editors. For each request it
 * builds an action object and hands it to the configured ContentAssistStrategy along with all
 * scenarios in the project. The strategy calls back into the action's add methods to fill its
 * proposal list, which is then returned as an array. The concept-editor variant differs only in
 * offering nothing on comment lines, and the strategy defaults to DefaultContentAssistStrategy.
 */
package com.thoughtworks.twist.eclipse.ui.editor;

import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.Scenarios;
import com.thoughtworks.twist.core.assist.ContentAssistAction;
import com.thoughtworks.twist.core.assist.ProposedStep;
import com.thoughtworks.twist.core.assist.SingleWordRangeFinderStrategy;
import com.thoughtworks.twist.core.assist.StepBeingAuthored;
import com.thoughtworks.twist.core.assist.WordRangeFinderStrategy;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.eclipse.core.ScenariosModel;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.core.editor.ExtractedConceptUIProvider;
import com.thoughtworks.twist.eclipse.core.editor.ScenarioSourceViewer;
import com.thoughtworks.twist.eclipse.core.editor.contentassist.FixtureCompletionProposal;
import com.thoughtworks.twist.eclipse.core.editor.contentassist.ListCompletionProposal;
import com.thoughtworks.twist.eclipse.core.editor.contentassist.ParameterCompletionProposal;
import com.thoughtworks.twist.eclipse.core.editor.contentassist.StepProposal;
import com.thoughtworks.twist.eclipse.core.editor.contentassist.TableCompletionProposal;
import com.thoughtworks.twist.eclipse.core.project.TwistWorkspace;
import com.thoughtworks.twist.eclipse.core.table.wizards.reuseexisting.ReuseExistingTableCompletionProposal;
import com.thoughtworks.twist.eclipse.ui.smartassist.ContentAssistStrategy;
import com.thoughtworks.twist.eclipse.ui.smartassist.DefaultContentAssistStrategy;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

public class ScenarioContentAssistProcessor implements IContentAssistProcessor {

	private final IProject project;
	private final RuntimeLanguage runtime;
	private final Editor editor;
	private ContentAssistStrategy assistStrategy;

	public ScenarioContentAssistProcessor(IProject project, RuntimeLanguage runtime, Editor editor) {
		this.project = project;
		this.runtime = runtime;
		this.editor = editor;
		this.assistStrategy = new DefaultContentAssistStrategy();
	}

	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int actualOffset) {
		// The viewer must be a ScenarioSourceViewer; the framework's offset is kept as the actual
		// offset, while the strategy receives the editor's caret position as the visual offset.
		Scenario scenario = ((ScenarioSourceViewer) viewer).getScenario();
		int visualOffset = editor.getCaretPosition();
		DefaultContentAssistAction action = null;
		// Only a ScenarioEditor gets the full action; every other Editor gets the variant without
		// comment-line proposals.
		if (editor instanceof ScenarioEditor) {
			action = new DefaultContentAssistAction(actualOffset, scenario);
		} else {
			action = new DefaultContentAssistActionInConceptEditor(actualOffset, scenario);
		}

		// Scenarios is rebuilt on every request from the workspace's list for this project, so
		// each request sees whatever the workspace reports at that moment.
		TwistWorkspace twistWorkspace = TwistCorePlugin.getDefault().getTwistWorkspace();
		List<Scenario> scenariosInProject = twistWorkspace.getScenariosInProject(project);
		Scenarios scenarios = new Scenarios(runtime, scenariosInProject);
		scenarios.setExtractConceptProvider(new ExtractedConceptUIProvider(project));

		assistStrategy.assist(scenario,scenarios,visualOffset,action,TwistCorePlugin.getDefault().validationModel(project),runtime.language());

		// Proposals come back in the order the strategy added them; an empty list yields an empty
		// array.
		List<ICompletionProposal> proposals = action.proposals();
		return proposals.toArray(new ICompletionProposal[0]);
	}

	/**
	 * Null context information and null activation characters tell the Eclipse framework that this
	 * processor offers no context information and no automatic activation.
	 */
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		return null;
	}

	public char[] getCompletionProposalAutoActivationCharacters() {
		return null;
	}

	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}

	public String getErrorMessage() {
		return "Content Assist was not able to complete.";
	}

	/**
	 * Collects proposals for one request; a new instance is made per request, so the list never
	 * carries over between invocations.
	 */
	private class DefaultContentAssistAction implements ContentAssistAction {

		public List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
		public final int actualLine;
		public final int actualOffset;
		private int lengthToReplace;
		private final Scenario scenario;

		private WordRangeFinderStrategy wordRangeFinderStrategy;

		public DefaultContentAssistAction(int actualOffset, Scenario scenario) {
			this.actualOffset = actualOffset;
			this.scenario = scenario;
			// Maps the actual offset to its visual line and back to an actual line number, then
			// measures that line's visual text; for a line whose visual text is 12 characters
			// long, lengthToReplace is 12.
			int visualOffset = scenario.toVisualOffset(actualOffset);
			actualLine = scenario.toActualLineNumber(scenario.visualLineAtVisualOffset(visualOffset));

			String visualTextAtVisualLine = scenario.visualTextAtVisualLine(scenario.toVisualLineNumber(actualLine));
			lengthToReplace = visualTextAtVisualLine.length();
			
			// Default word-range strategy; a replacement set through the setter affects only step
			// proposals built afterwards, because each ProposedStep is constructed with the
			// strategy current at that moment.
			wordRangeFinderStrategy = new SingleWordRangeFinderStrategy();
		}


		List<ICompletionProposal> proposals() {
			return proposals;
		}

		public void addToListProposalsWithAutoImport(ListItem newListItem, String newWorkflowLine, int workflowTitleLineNumber, int columnNumber,
				ListItem currentListItem, Fixture newListItemFixture) {

			// Finds the element enclosing the start of the workflow title line and casts it to the
			// list element, so the title line must belong to a list.
			int workflowOffset = scenario.actualOffsetAtActualLine(workflowTitleLineNumber);
			com.thoughtworks.twist.core.elements.List workflow = (com.thoughtworks.twist.core.elements.List) scenario.enclosingElement(workflowOffset);
			
			proposals.add(new StepProposal(new ProposedStep(newListItem, newListItemFixture,wordRangeFinderStrategy),
					new StepBeingAuthored(currentListItem, actualLine, columnNumber,workflow, runtime.language())));
		}

		/**
		 * The table and reuse-existing-table proposals share one ScenariosModel and replace the
		 * whole current line via lengthToReplace.
		 */
		public void contentAssistOnComments() {
			proposals.add(new ListCompletionProposal(actualLine));
			ScenariosModel scenariosModel = new ScenariosModel(project, runtime);
			proposals.add(new TableCompletionProposal(actualLine, lengthToReplace, scenariosModel));
			proposals.add(new ReuseExistingTableCompletionProposal(scenariosModel, actualLine, lengthToReplace));
		}

		public void addFixture(Fixture fixture, Fixture currentFixture, int actualOffsetOfStartOfFixture) {
			// The replacement starts at the request's actual offset, and the fixture's own start
			// offset is passed separately.
			proposals.add(new FixtureCompletionProposal(fixture, actualOffset, currentFixture, actualOffsetOfStartOfFixture));

		}

		public void addParameterCompletionProposal(int parameterStartOffset, Parameter parameter, Parameter scenarioParameter) {

			// The parameter start offset is converted to an actual offset first; proposals that
			// the proposal's equals finds already present are not added again.
			int replacementOffset = scenario.toActualOffset(parameterStartOffset);
			ParameterCompletionProposal newProposal = new ParameterCompletionProposal(replacementOffset, parameter.replacementLength(),
					scenarioParameter);
			if (!proposals.contains(newProposal)) {
				proposals.add(newProposal);
			}

		}


		public void setWordRangeFinderStrategy(WordRangeFinderStrategy strategy) {
			this.wordRangeFinderStrategy = strategy;
			
		}
	}

	private class DefaultContentAssistActionInConceptEditor extends DefaultContentAssistAction {

		public DefaultContentAssistActionInConceptEditor(int actualOffset, Scenario scenario) {
			super(actualOffset, scenario);
		}

		/**
		 * Empty override: no list or table proposals are offered when assisting in this editor.
		 */
		@Override
		public void contentAssistOnComments() {
		}
	}

	/**
	 * Affects only requests made after the call.
	 */
	public void setContentAssistStrategy(ContentAssistStrategy contentAssistStrategy) {
		this.assistStrategy = contentAssistStrategy;
	}
}

/*
 * Builds the Eclipse quick-assist proposals for a scenario step. The kind of step decides which:
 * an invalid step, a step not yet implemented in its fixtures, or one that is already implemented.
 * One instance keeps the Presentation used to refresh the editor and passes it to some of the
 * proposals it creates. For an unimplemented step it adds proposals in a fixed order: method
 * creation for each fixture, then a choice among the remaining fixtures, then a recording
 * proposal. The recording proposal is added only for scenario files in projects that have a driver
 * descriptor. An existing step can only take the recording branch.
 */
package com.thoughtworks.twist.eclipse.ui.editor.quickassist;

import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.Scenarios;
import com.thoughtworks.twist.core.exception.AccessRestrictedException;
import com.thoughtworks.twist.core.execution.DefaultFixtures;
import com.thoughtworks.twist.core.execution.MethodReference;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.line.SimpleListItem;
import com.thoughtworks.twist.core.reference.SimpleNameClassReference;
import com.thoughtworks.twist.eclipse.core.Presentation;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.ExtractedConceptUIProvider;
import com.thoughtworks.twist.eclipse.core.project.TwistProject;
import com.thoughtworks.twist.eclipse.core.projectsetup.TwistDriverFacade;
import com.thoughtworks.twist.eclipse.core.projectsetup.TwistProjectProperties;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class ListItemQuickAssistProposals {
	/**
	 * Passed on to the create-method, choose-fixture and re-record proposals; the other proposals
	 * built here do not receive it.
	 */
	private final Presentation refreshPresentation;

	private ListItemQuickAssistProposals(Presentation refreshPresentation) {
		this.refreshPresentation = refreshPresentation;
	}

	/**
	 * The constructor is private, so this factory is the only way to get an instance; the given
	 * presentation becomes the refresh target for the proposals.
	 */
	public static ListItemQuickAssistProposals scenarioEditorProposals(Presentation presentation) {
		return new ListItemQuickAssistProposals(presentation);
	}

	/**
	 * Always returns a new one-element list holding an InvalidListItemProposal that shows the
	 * given reason.
	 */
	public List<ICompletionProposal> forInvalidListItem(ListItem listItem, RuntimeLanguage runtime, String aReason) {
		ArrayList<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
		proposals.add(new InvalidListItemProposal(aReason));
		return proposals;
	}

	/**
	 * The fixtures argument holds fixture names, but the returned selectedFixtures holds class
	 * names. Example: with fixtures "Login Page" and "Cart", suppose "Cart" already has a
	 * non-public method for this step. The list then gets a create proposal for "Login Page" and
	 * an invalid proposal naming Cart's class. Only Login Page's class name is excluded from the
	 * choose-other list.
	 */
	public List<ICompletionProposal> forUnimplementedListItem(SimpleListItem listItem, int lineNumber, List<String> fixtures, RuntimeLanguage runtime,
			IProject project, IFile file) {
		List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
		List<String> selectedFixtures = addMethodCreationProposalForFixtures(listItem, fixtures, runtime, project, proposals);
		// Excluding by class name works because unusedFixtureList compares class names, not raw
		// fixture names.
		addChooseFixtureProposal(listItem, unusedFixtureList(project, runtime, selectedFixtures), runtime, project, proposals);
		TwistProjectProperties projectProperties = TwistProjectProperties.forProject(project);
		// Recording needs both a driver descriptor and a file the workspace treats as a scenario;
		// otherwise only the creation and choose proposals are returned.
		if (!projectProperties.hasDriverDescriptor() || !isScenario(file)) {
			return proposals;
		}
		addRecordingProposals(listItem, lineNumber, selectedFixtures, runtime, project, file, proposals, projectProperties);
		return proposals;
	}

	private void addChooseFixtureProposal(SimpleListItem listItem, List<String> fixtures, RuntimeLanguage runtime, IProject project,
			List<ICompletionProposal> proposals) {
		proposals.add(new ChooseOtherFixtureProposal(listItem, fixtures, runtime, project, refreshPresentation));
	}

	/**
	 * Rebuilds a Scenarios view of the project on each call and walks its unique fixtures. It
	 * keeps the fixture name of each one whose class name in the runtime's language is not in
	 * fixturesToExclude. Callers must pass class names to exclude. An empty exclusion list yields
	 * every fixture.
	 */
	public List<String> unusedFixtureList(IProject project, RuntimeLanguage runtime, List<String> fixturesToExclude) {
		TwistProject twistProject = TwistCorePlugin.getDefault().getTwistWorkspace().getTwistProject(project);
		Scenarios scenarios = new Scenarios(runtime, twistProject.getScenarios());
		scenarios.setExtractConceptProvider(new ExtractedConceptUIProvider(project));
		List<String> fixtureList = new ArrayList<String>();
		for (Fixture fixture: scenarios.allUniqueFixtures()) {
			if (!fixturesToExclude.contains(fixture.toClassNameIn(runtime.language()))) {
				fixtureList.add(fixture.fixtureName());
			}
		}
		return fixtureList;
	}

	/**
	 * Converts each fixture name to a class name. If a non-public method for the step already
	 * exists, it adds an invalid proposal naming the class and leaves that fixture out of the
	 * result. Otherwise it adds a creation proposal and records the class name.
	 */
	private List<String> addMethodCreationProposalForFixtures(SimpleListItem listItem, List<String> fixtures, RuntimeLanguage runtime, IProject project,
			List<ICompletionProposal> proposals) {
		List<String> selectedFixtures = new ArrayList<String>();
		for (String fixture: fixtures) {
			String className = runtime.language().toClassName(fixture);
			if (haveNonPublicMethod(className, listItem, runtime)) {
				proposals.add(new InvalidListItemProposal("Non public method exists in \"" + className + "\""));
			} else {
				addListItemProposals(listItem, runtime, project, proposals, fixture);
				selectedFixtures.add(className);
			}
		}
		return selectedFixtures;
	}

	private void addListItemProposals(SimpleListItem listItem, RuntimeLanguage runtime, IProject project, List<ICompletionProposal> proposals,
			String fixtureName) {
		// Implemented fixtures get a proposal that is given the language and the refresh
		// presentation. Other fixtures get a proposal that receives the whole runtime instead.
		if (DefaultFixtures.isImplemented(new Fixture(fixtureName), runtime)) {
			proposals.add(new CreateMethodForListItemProposal(listItem, fixtureName, runtime.language(), project, refreshPresentation));
		} else {
			proposals.add(new CreateMethodInUnimplementedFixtureListItemProposal(listItem, fixtureName, runtime, project));
		}
	}

	private boolean isScenario(IFile file) {
		return TwistCorePlugin.getDefault().getTwistWorkspace().isScenario(file);
	}

	private void addRecordingProposals(SimpleListItem listItem, int lineNumber, List<String> fixtures, RuntimeLanguage runtime, IProject project,
			IFile file, List<ICompletionProposal> proposals, TwistProjectProperties projectProperties) {
		// When the driver supports recording for these properties, a RecordStepProposal in
		// "RECORD_MODE" is offered. Otherwise an informational proposal carries the driver's
		// re-record message.
		TwistDriverFacade driver = projectProperties.driver();
		if (driver.supportsRecording(projectProperties)) {
			proposals.add(new RecordStepProposal(listItem, lineNumber, runtime, project, file, projectProperties.driver(), 
					"RECORD_MODE"));
		} else {
			proposals.add(new InvalidListItemProposal(driver.reRecordMessage(projectProperties)));
		}
	}

	/**
	 * Returns an empty list unless the project has a driver descriptor and the file is a scenario.
	 * Otherwise the list has exactly one entry: a re-record proposal targeting fixtureClassName,
	 * or the driver's message when recording is not supported.
	 */
	public List<ICompletionProposal> forExistingListItem(SimpleListItem listItem, int lineNumber, String fixtureClassName, RuntimeLanguage runtime,
			IProject project, IFile file) {
		List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
		TwistProjectProperties projectProperties = TwistProjectProperties.forProject(project);
		if (!projectProperties.hasDriverDescriptor() || !isScenario(file)) {
			return proposals;
		}
		TwistDriverFacade driver = projectProperties.driver();
		if (driver.supportsRecording(projectProperties)) {
			proposals.add(new ReRecordMethodProposal(listItem, lineNumber, fixtureClassName, runtime, project, file, driver, refreshPresentation));
		} else {
			proposals.add(new InvalidListItemProposal(driver.reRecordMessage(projectProperties)));
		}
		return proposals;
	}
	
	/**
	 * The fixture argument is a class name. It validates a method reference built from the step's
	 * method name in the runtime language, its parameters, and a class reference with an empty
	 * String array. Returns true only when validation throws AccessRestrictedException. A normal
	 * return, or any other exception, gives false, so the fixture still gets a creation proposal.
	 */
	private boolean haveNonPublicMethod(String fixture, SimpleListItem listItem, RuntimeLanguage runtime) {
		try {
			SimpleNameClassReference classReference = new SimpleNameClassReference(fixture, new String[0]);
			Parameter[] parameters = listItem.parameters().toArray(new Parameter[0]);
			MethodReference methodReference = new MethodReference(listItem.toMethodNameIn(runtime.language()), classReference, parameters);
			runtime.validate(methodReference);
		} catch (AccessRestrictedException e) {
			return true;
		} catch (Exception e) {
			return false;
		}
		return false;
	}

}

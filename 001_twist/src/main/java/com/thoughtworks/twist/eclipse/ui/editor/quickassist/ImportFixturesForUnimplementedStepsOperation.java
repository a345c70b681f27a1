/*
 * An undoable operation that imports a fixture into every list item that
 * UnimplementedWorkflowStepsForImportResolution reports as a candidate. The candidates are
 * searched once, in the constructor, over the project's scenario files and the .cpt concept files.
 * execute wraps each candidate in an ImportFixtureInWorkflowStep and applies it through a
 * ScenarioModifier that writes to that candidate's source file. It keeps one undo action per
 * candidate, in the same order. undo replays those actions against the candidates at matching
 * positions, and redo simply executes again. After each change, tables in open scenario editors
 * are refreshed.
 */
package com.thoughtworks.twist.eclipse.ui.editor.quickassist;

import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.ScenarioModificationAction;
import com.thoughtworks.twist.core.ScenarioModifier;
import com.thoughtworks.twist.core.ScenarioSource;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.resolver.ListItemReference;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.PluginRegistry;
import com.thoughtworks.twist.eclipse.core.project.TwistProject;
import com.thoughtworks.twist.eclipse.core.utils.Resources;
import com.thoughtworks.twist.eclipse.ui.ProjectScenarioDocumentExternalModifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ImportFixturesForUnimplementedStepsOperation extends AbstractOperation {

	
	/**
	 * The reverse of an import: removes the fixture from the list it was imported into, within the
	 * given scenario.
	 */
	public static class RemoveFixtureAction implements ScenarioModificationAction {
		private final com.thoughtworks.twist.core.elements.List list;
		private final Fixture fixture;

		public RemoveFixtureAction(com.thoughtworks.twist.core.elements.List list, Fixture fixture) {
			this.list = list;
			this.fixture = fixture;
		}

		public void run(Scenario scenario) {
			list.removeFixture(fixture, scenario);
		}
	}

	private String fixture;
	/**
	 * Filled once by the constructor; execute and undo both walk it, so its order must stay the
	 * same between them.
	 */
	private List<ListItemReference<IFile>> candidatesForFixtureImport;
	/**
	 * Position i holds the undo action for the candidate at position i.
	 */
	private List<ScenarioModificationAction> undoActions = new ArrayList<ScenarioModificationAction>();
	private Language language;

	public ImportFixturesForUnimplementedStepsOperation(String label, IProject project, RuntimeLanguage runtime, String fixture, ListItem listItem) {
		super(label);
		this.fixture = fixture;
		findCandidatesForFixtureImport(project, runtime, fixture, listItem);
		// The language comes from the plugin workspace for the project, not from the runtime
		// passed in.
		this.language = PluginRegistry.getWorkspace().languageForProject(project);
	}

	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		// Clearing first lets redo, which calls execute again, rebuild the list instead of
		// appending a second set that would break the index pairing.
		undoActions.clear();
		for (ListItemReference<IFile> listItemReference : candidatesForFixtureImport) {
			// Each candidate gets its own Fixture instance, shared only by its import step and
			// that step's RemoveFixtureAction.
			Fixture fixtureName = new Fixture(this.fixture);
			ImportFixtureInWorkflowStep importFixtureInWorkflowStep = new ImportFixtureInWorkflowStep(listItemReference, fixtureName, language);
		    performFixtureActionOnScenarios(listItemReference, importFixtureInWorkflowStep, listItemReference.getScenarioSource());
		    // undoAction() is null until the step has run, so it is read only after the step has
		    // been passed to ScenarioModifier.modifyScenario.
		    undoActions.add(importFixtureInWorkflowStep.undoAction());
		}
		return Status.OK_STATUS;
	}

	public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		return execute(monitor, info);
	}

	public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		// Undo actions are applied in forward order, each paired by index with its candidate: for
		// candidates [A, B] with undo actions [uA, uB], uA goes to A's source and then uB to B's.
		int i = 0;
		for (ScenarioModificationAction undoAction : undoActions) {
			ListItemReference<IFile> listItemReference = candidatesForFixtureImport.get(i++);
			performFixtureActionOnScenarios(listItemReference, undoAction, listItemReference.getScenarioSource());
		}
		return Status.OK_STATUS;
	}

	private void findCandidatesForFixtureImport(IProject project, RuntimeLanguage runtime, String fixture, ListItem listItem) {
		ScenarioSource[] scenariosInProject = scenarioSources(project).toArray(new ScenarioSource[0]);
		UnimplementedWorkflowStepsForImportResolution finder = new UnimplementedWorkflowStepsForImportResolution(scenariosInProject);
		candidatesForFixtureImport = finder.findCandidatesForFixtureImport(listItem, fixture, runtime);
	}
	
	private List<ScenarioSource<IFile>> scenarioSources(IProject project) {
		// The project must be a TwistProject, since the workspace result is cast directly.
		TwistProject twistProject = (TwistProject) TwistCorePlugin.getDefault().getTwistWorkspace().getTwistProject(project);
		Map<IFile, Scenario> fileToScenarioMap = twistProject.getImmutableFileToScenarioMap();
		List<ScenarioSource<IFile>> scenarioSources = new ArrayList<ScenarioSource<IFile>>();
		for (Iterator iterator = fileToScenarioMap.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<IFile, Scenario> entry = (Entry<IFile, Scenario>) iterator.next();
			// Scenario files are wrapped together with their already parsed scenario, taken from
			// the immutable file-to-scenario map.
			scenarioSources.add(new ScenarioIFile(entry.getKey(), entry.getValue()));
		}
		addConcepts(twistProject, scenarioSources);
		return scenarioSources;
	}

	private void addConcepts(TwistProject twistProject, List<ScenarioSource<IFile>> scenarioSources) {
		try {
			for (IResource conceptFile : conceptFiles(twistProject))
				scenarioSources.add(new ScenarioIFile((IFile) conceptFile));
		} catch (CoreException e) {
			// A CoreException while listing the concepts folder is rethrown unchecked, so the
			// search fails and the operation is not constructed.
			throw new RuntimeException("error occured while getting list of concepts", e);
		}
	}

	private Collection<IResource> conceptFiles(TwistProject twistProject) throws CoreException {
		// members() lists only direct children, so files in subfolders of the concepts folder are
		// not searched.
		IResource[] members = twistProject.getConceptsFolder().members();
		Collection<IResource> memberList = Arrays.asList(members);
		Collection<IResource> matchingConcepts = CollectionUtils.select(memberList, new Predicate() {
			public boolean evaluate(Object object) {
				return isConceptFile(object);
			}
			private boolean isConceptFile(Object object) {
				// Keeps only files with extension cpt: for example, a.cpt is kept, while a.txt or
				// a subfolder is dropped.
				if (object instanceof IFile && "cpt".equals(((IFile) object).getFileExtension()))
					return true;
				return false;
			}
		});
		return matchingConcepts;
	}

	private void performFixtureActionOnScenarios(final ListItemReference<IFile> listItemReference, final ScenarioModificationAction fixtureAction, ScenarioSource<IFile> scenarioSource) {
		performFixtureAction(scenarioSource, fixtureAction);
		Resources.refreshTablesInScenarioEditors();
	}

	private void performFixtureAction(ScenarioSource<IFile> scenarioSource, final ScenarioModificationAction fixtureAction) {
		// The change is written through an external document modifier on the source file, which
		// must be an IFile for the cast to succeed.
		ScenarioModifier scenarioModifier = new ScenarioModifier(scenarioSource.scenario(), new ProjectScenarioDocumentExternalModifier((IFile) scenarioSource.source()));
		scenarioModifier.modifyScenario(fixtureAction);
	}
}

/*
 * Keeps the selection state behind the saved-filter view: the selected project, the selected named
 * smart folder (a saved tag expression), and the active tag expression held by a TagFilter. Folder
 * names and expressions are read from and written to the ProjectRepository through the selected
 * WrappedProject. ProjectList and SavedFilterList cache the names shown in the UI and are
 * refreshed after saves and deletes. Project and scenario events arrive as listener callbacks, and
 * project changes are handled in background Jobs that rebuild the list, reselect and notify
 * SavedFilterModelListeners. treeFilter combines the project filter and the tag filter for a
 * viewer.
 */
package com.thoughtworks.twist.eclipse.ui.views.smartFolders;

import com.thoughtworks.twist.core.InvalidTagExpression;
import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.tag.TagExpressionEvaluator;
import com.thoughtworks.twist.core.tag.Tags;
import com.thoughtworks.twist.core.utils.StringUtils;
import com.thoughtworks.twist.eclipse.core.project.TwistProjectListener;
import com.thoughtworks.twist.eclipse.core.project.TwistWorkspace;
import com.thoughtworks.twist.eclipse.core.tagmanagement.TagSearchListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections.Bag;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ViewerFilter;

@SuppressWarnings("unchecked")
public class SavedFilterModel implements TagSearchListener, TwistProjectListener {
	/**
	 * tagsFilterChanged passes every registered listener, together with the new expression, to the
	 * selected project's notifyTagListeners.
	 */
	public interface TagExpressionChangeListener  {
		void tagExpressionChanged(String tagFilterExpression);
	}
	public static final String PROJECT_CHANGED = "Project changed";
	public static final String PROJECT_ADDED = "Project added";
	/**
	 * Name of the default folder; foldersWith skips it, and while it is selected
	 * canSaveExpressionAsCurrentSmartFolder returns false.
	 */
	public static final String SHOW_ALL = "ALL";
	private static final String PROJECT_RENAMED = "Project renamed";

	private ProjectList projectList;
	private SavedFilterList smartFolderList;
	private ProjectRepository repository;
	private List<TagExpressionChangeListener> tagExpressionChangeListeners;
	/**
	 * Starts as NONE until selectManualType sets it; isValidScenario checks it before the tag
	 * expression.
	 */
	private ScenarioType scenarioType=ScenarioType.NONE;
	private TagFilter tagFilter;
	private SavedFilterModelListeners modelListeners;
		
	/**
	 * Order matters: repository must be set before projectList is built, and the folder list is
	 * read through projectList's selected project, so projectList comes first. The folder list
	 * starts with SHOW_ALL selected, and TagFilter receives this last, once the rest is set up.
	 */
	public SavedFilterModel(ProjectRepository repository) {
		modelListeners = new SavedFilterModelListeners();
		this.repository = repository;
		tagExpressionChangeListeners = new ArrayList<TagExpressionChangeListener>();
		projectList = new ProjectList(repository.getAllProjects());
		smartFolderList = new SavedFilterList(allSmartFoldersAsStringsForSelectedProject(), SHOW_ALL);
		tagFilter = new TagFilter(this);
	}

	private List<String> allSmartFoldersAsStringsForSelectedProject() {
		return selectedProject().smartFoldersFrom(repository);
	}

	public List<String> getProjectNames() {
		return projectList.getProjectNames();
	}
	
	public String[] getProjectNameArray() {
		return getProjectNames().toArray(new String[0]);
	}

	private void updateProjectList() {
		projectList.refresh(repository.getAllProjects());
	}
	
	/**
	 * Shares the model's lock with treeFilter, so a filter array is not built midway through a
	 * switch. Folder names are reloaded for the new project before listeners are notified, so
	 * listeners read the new list. Project jobs also call this from background threads.
	 */
	public synchronized void selectProjectWithName(String projectName) {
		projectList.selectProject(projectName);
		refreshSmartFolders();
		fireProjectSelectionChanged();
	}

	private void refreshSmartFolders() {
		smartFolderList.refresh(allSmartFoldersAsStringsForSelectedProject());
	}
	
	public WrappedProject selectedProject() {
		return projectList.selectedProject();
	}

	/**
	 * Selects the folder, loads its stored expression into the tag filter, then notifies model
	 * listeners; internalSelectSmartFolder does the same without the notification.
	 */
	public void selectSmartFolder(String smartFolderName) {
		internalSelectSmartFolder(smartFolderName);
		fireFilterSelectionChanged();
	}
	
	private void internalSelectSmartFolder(String smartFolderName) {
		smartFolderList.selectSmartFolder(smartFolderName);
		updateTagExpression(selectedSavedFilterExpression());
	}

	public String selectedSavedFilterExpression() {
		return selectedProject().smartFolderExpression(repository, selectedSmartFolder());
	}

	public String selectedSmartFolder() {
		return smartFolderList.selectedSmartFolder();
	}



	public List<String> smartFoldersForSelectedProject() {
		return smartFolderList.allFolders();
	}

	public String tagExpression() {
		return tagFilter.expression();
	}


	public void addTagExpressionChangeListener(TagExpressionChangeListener listener) {
		tagExpressionChangeListeners.add(listener);
	}
	
	/**
	 * A typed expression drops the folder selection back to SHOW_ALL before the tag filter takes
	 * the new text.
	 */
	public void tagsFilterChanged(String tagFilterExpression) {
		smartFolderList.selectSmartFolder(SHOW_ALL);
		updateTagExpression(tagFilterExpression);
		for(TagExpressionChangeListener listener : tagExpressionChangeListeners) {
			selectedProject().notifyTagListeners(listener, tagFilterExpression);
		}
	}

	/**
	 * Evaluating the expression against the project's tag bag serves as a syntax check. Any
	 * RuntimeException, including one thrown while saving, is rethrown as InvalidTagExpression
	 * naming the expression. The expression overwrites the currently selected folder.
	 */
	public void saveCurrentSmartFolder(String filterExpression) {
		Bag tagsForSelectedProject = tagsForSelectedProject();
		try {
			new TagExpressionEvaluator(filterExpression).evaluate(tagsForSelectedProject);
			saveSmartFolder(filterExpression, selectedSmartFolder());
		} catch (RuntimeException e) {
			throw new InvalidTagExpression(filterExpression);
		}
	}

	public void saveSmartFolder(String filterExpression, String smartFolder) {
		selectedProject().saveSmartFolder(repository,smartFolder,filterExpression);
	}

	/**
	 * Returns the saved folders, excluding SHOW_ALL, whose stored expression equals the given one
	 * exactly, with no trimming; an empty list means no folder has it.
	 */
	public List<String> foldersWith(String filterExpression) {
		List<String> duplicateFolders = new ArrayList<String>();
		for(String folder : smartFoldersForSelectedProject()) {
			if(folder.equals(SHOW_ALL)) continue;
			if(smartFolderExpressionFor(folder).equals(filterExpression)) duplicateFolders.add(folder);
		}
		return duplicateFolders;
	}

	public String smartFolderExpressionFor(String folder) {
		return selectedProject().smartFolderExpression(repository,folder);
	}

	/**
	 * Does nothing for an empty or already listed name. Selection goes through the public path, so
	 * listeners are notified; the cached folder list is not reloaded here.
	 */
	public void createSmartFolder(String smartFolderName, String filterExpression) {
		if(isNotDuplicateFolderName(smartFolderName)) {
			saveSmartFolder(filterExpression, smartFolderName);
			selectSmartFolder(smartFolderName);
		}
	}
	
	/**
	 * Performs the same check and save as createSmartFolder, but reloads the cached names first
	 * and then selects the folder without notifying model listeners.
	 */
	public void createNewSmartFolder(String smartFolderName, String filterExpression) {
		if(isNotDuplicateFolderName(smartFolderName)) {
			saveSmartFolder(filterExpression, smartFolderName);
			refreshSmartFolders();
			internalSelectSmartFolder(smartFolderName);
		}
	}
	
	/**
	 * Example: with the selected folder saved as "smoke " and the input "smoke", the trimmed
	 * strings match, so this returns false; the input "smoke & fast" returns true. Returns false
	 * while SHOW_ALL is selected or when the input is empty.
	 */
	public boolean canSaveExpressionAsCurrentSmartFolder(String tagFilterExpression) {
		if(isALLFolderSelected()) return false;
		if(isNotEmpty(tagFilterExpression) && isExpressionChanged(tagFilterExpression)) return true;
		return false;
	}

	private boolean isExpressionChanged(String tagFilterExpression) {
		return !selectedSavedFilterExpression().trim().equals(tagFilterExpression.trim());
	}

	private boolean isNotEmpty(String tagFilterExpression) {
		return !StringUtils.isEmpty(tagFilterExpression);
	}

	private boolean isALLFolderSelected() {
		return selectedSmartFolder().equals(SHOW_ALL);
	}

	public boolean canSaveAsASmartFolder(String tagFilterExpression) {
		if(isNotEmpty(tagFilterExpression)) return true;
		return false;
	}
	
	/**
	 * Empty names return false; otherwise the result is true only if the cached folder list lacks
	 * the name.
	 */
	public boolean isNotDuplicateFolderName(String newFolderName) {
		if(StringUtils.isEmpty(newFolderName)) return false;
		return !smartFolderList.contains(newFolderName);
	}
	
	/**
	 * Rejects empty names and any name containing one of the listed characters; for example, "a|b"
	 * and "(x)" are invalid, while "smoke tests" is valid.
	 */
	public boolean isInvalidFolderName(String newFolderName) {
		List<String> specialChars = Arrays.asList("&", ",", "|", "(", ")", "!");
		if(StringUtils.isEmpty(newFolderName)) return true;
		for (String string : specialChars) {
			if(newFolderName.contains(string)) return true;
		}
		return false;
	}

	public Bag tagsForSelectedProject() {
		return selectedProject().getAllTags(repository);
	}
		
	/**
	 * Removes the folder from the repository, reloads the names, then selects SHOW_ALL and loads
	 * its expression into the tag filter; model listeners are not notified.
	 */
	public void deleteSelectedSmartFolder() {
		selectedProject().deleteSmartFolder(repository, selectedSmartFolder());
		refreshSmartFolders();
		internalSelectSmartFolder(SHOW_ALL);
	}

	public boolean isDefaultSmartFolderSelection() {
		return selectedSmartFolder().equals(SHOW_ALL);
	}

	public void selectManualType(boolean isManual) {
		scenarioType = ScenarioType.manualTypeFor(isManual);
	}

	/**
	 * A scenario passes only when it matches the scenario type and the expression; if the
	 * expression throws InvalidTagExpression, the scenario is kept rather than hidden.
	 */
	boolean isValidScenario(Scenario scenario, String tagFilterExpression) {	
		try {
			if(!scenarioType.matchedBy(scenario)) return false;
			if(!matchesExpression(scenario, tagFilterExpression)) return false;
			return true;
		}
		catch (InvalidTagExpression expression) {
			return true;
		}
	}
	
	/**
	 * When StringUtils.isEmpty reports the expression empty, every scenario matches.
	 */
	private boolean matchesExpression(Scenario scenario, String tagFilterExpression) {
		if(!StringUtils.isEmpty(tagFilterExpression) && !new Tags(scenario).matchesExpression(tagFilterExpression)) return false;
		return true;
	}
	public void executeScenariosInSmartFolder() {
		selectedProject().executeScenariosInSmartFolder(repository, smartFolderExpressionFor(selectedSmartFolder()));
	}

	/**
	 * The expression is read before the old entry is deleted and then saved under newName through
	 * createSmartFolder; the final refresh and select make newName the current folder.
	 */
	public void renameSmartFolder(String oldName, String newName) {
		String filterExpression = smartFolderExpressionFor(oldName);
		selectedProject().deleteSmartFolder(repository, oldName);
		createSmartFolder(newName, filterExpression);
		refreshSmartFolders();
		internalSelectSmartFolder(newName);
	}

	public Object[] smartFoldersForSelectedProjectAsArray() {
		return smartFoldersForSelectedProject().toArray(new String[0]);
	}

	public void updateTagExpression(String tagFilterExpression) {
		tagFilter.updateExpression(tagFilterExpression);
	}

	public ViewerFilter projectFilter() {
		return selectedProject().projectFilter();
	}

	public boolean hasNoSmartFolders() {
		return smartFoldersForSelectedProject().isEmpty();
	}
	
	public void addSavedFilterModelListener(SavedFilterModelListener modelListener) {
		modelListeners.addSavedFilterModelListener(modelListener);
	}

	public void removeSavedFilterModelListener(SavedFilterModelListener modelListener) {
		modelListeners.removeSavedFilterModelListener(modelListener);
	}

	public void fireProjectSelectionChanged() {
		modelListeners.fireProjectSelectionChanged();
	}
	
	public void fireFilterSelectionChanged() {
		modelListeners.fireFilterSelectionChanged();
	}
	
	/**
	 * Runs in a background Job whose scheduling rule is the project, so it does not overlap other
	 * jobs holding a conflicting rule. Non-Twist projects are ignored; otherwise the list is
	 * reloaded and the project selected, and listeners are called from the job thread.
	 */
	@Override
	public void projectAdded(final IProject project) {
		Job job = new Job(PROJECT_ADDED) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				if(TwistWorkspace.isTwistProject(project)){
					updateProjectSelection(project);
					fireProjectSelectionChanged();
				}
				return Status.OK_STATUS;
			}
		};
		job.setRule(project);
		job.schedule();
	}
	
	private void updateProjectSelection(final IProject project) {
		updateProjectList();
		selectProjectWithName(project.getName());
	}

	/**
	 * Only reloads the project list and notifies listeners; no project is explicitly reselected
	 * here.
	 */
	@Override
	public void projectRemoved(final IProject project) {
		Job job = new Job(PROJECT_CHANGED) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				updateProjectList();
				fireProjectSelectionChanged();
				return Status.OK_STATUS;
			}
		};
		job.setRule(project);
		job.schedule();
	}

	/**
	 * Works like projectAdded but is keyed on the new project, which also serves as the job's
	 * scheduling rule.
	 */
	@Override
	public void projectRenamed(final IProject oldProject, final IProject newProject) {
		Job job = new Job(PROJECT_RENAMED) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				if(TwistWorkspace.isTwistProject(newProject)){
					updateProjectSelection(newProject);
					fireProjectSelectionChanged();
				}
				return Status.OK_STATUS;
			}
		};
		job.setRule(newProject);
		job.schedule();
	}

	/**
	 * A scenario edit can change which scenarios match, so listeners are told the filter changed;
	 * the two methods below do the same.
	 */
	@Override
	public void scenarioAdded(String scenarioName) {
		fireFilterSelectionChanged();
	}

	@Override
	public void scenarioRemoved(String scenarioName) {
		fireFilterSelectionChanged();
	}

	@Override
	public void scenarioChanged(String scenarioName) {
		fireFilterSelectionChanged();
	}
	
	public String selectedProjectName() {
		return projectList.selectedProjectName();
	}
	
	public String expressionForFilter(String folderName) {
		return selectedProject().smartFolderExpression(repository, folderName);
	}

	/**
	 * A viewer given this array shows only elements that both the project filter and the tag
	 * filter accept.
	 */
	public synchronized ViewerFilter[] treeFilter() {
		return new ViewerFilter[]{projectFilter(),tagFilter};
	}
}

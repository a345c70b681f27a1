/*
 * Shared helper for the saved-filters view's actions. It remembers the view's latest selection,
 * turns it into the selected scenario files and applies operations to them. handleSelectionChanged
 * must run before the other methods, because they read the stored selection. It also disables the
 * action when no scenarios are selected. The other methods act on that set: they check that the
 * first file's project is migrated, report the scenarios' types through a callback, or rewrite
 * each scenario with a modification action and then refresh open editors.
 */
package com.thoughtworks.twist.eclipse.ui.views.smartFolders.actions;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.ScenarioModificationAction;
import com.thoughtworks.twist.core.ScenarioModifier;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.PluginRegistry;
import com.thoughtworks.twist.eclipse.core.utils.Resources;
import com.thoughtworks.twist.eclipse.ui.ProjectScenarioDocumentExternalModifier;
import com.thoughtworks.twist.eclipse.ui.migration.ProjectAutoMigrator;
import com.thoughtworks.twist.eclipse.ui.views.smartFolders.FileTypeAction;
import com.thoughtworks.twist.eclipse.ui.views.smartFolders.SavedFiltersView;
import com.thoughtworks.twist.eclipse.ui.views.smartFolders.ScenarioTypeCallback;
import com.thoughtworks.twist.eclipse.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SavedFilterViewActionDelegate {

	private final SavedFiltersView smartFoldersView;
	/**
	 * Set only by handleSelectionChanged and read by selectedScenarios and isProjectSelection;
	 * null until the first selection event.
	 */
	private ISelection selection;

	public SavedFilterViewActionDelegate(SavedFiltersView view) {
		this.smartFoldersView = view;
	}

	/**
	 * The view narrows the raw selection to scenario elements, and FileUtils converts those to
	 * workspace files.
	 */
	public IFile[] selectedScenarios() {
		return FileUtils.iFilesFromSelection(smartFoldersView.selectedScenarios(selection));
	}

	public void handleSelectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
		IStructuredSelection selectedScenarios = smartFoldersView.selectedScenarios(selection);
		// A null or empty scenario selection disables the action. This protects isSelectionValid,
		// which indexes element 0 of the selected files.
		if (selectedScenarios == null || selectedScenarios.isEmpty()) {
			action.setEnabled(false);
		} else {
			action.setEnabled(true);
		}
	}

	public boolean isSelectionValid() {
		// Only the first file's project is checked. Callers depend on the selection being
		// non-empty here, otherwise the index fails.
		IFile firstFile = selectedScenarios()[0];
		IProject project = firstFile.getProject();

		return isProjectMigrated(project);
	}

	private boolean isProjectMigrated(IProject project) {
		// migrateProject's boolean decides validity; on false the user is shown the
		// migration-required dialog before false is returned.
		boolean isMigrated = ProjectAutoMigrator.getDefault().migrateProject(project);
		if (!isMigrated) {
			displayErrorMessage(project);
		}
		return isMigrated;
	}

	private void displayErrorMessage(final IProject project) {
		// syncExec runs the dialog on the display thread and blocks the caller until it finishes,
		// so this is usable from a non-UI thread.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				Shell activeShell = Display.getDefault().getActiveShell();
				ProjectAutoMigrator.getDefault().migrationRequiredDialog(project, activeShell);
			}
		});
	}

	/**
	 * Each selected file is resolved to its workspace scenario in selection order, and the whole
	 * list is handed to FileTypeAction, which reports through the callback.
	 */
	public void deriveFilesType(ScenarioTypeCallback scenarioTypeCallback) {
		IFile[] files = selectedScenarios();
		List<Scenario> scenarios = new ArrayList<Scenario>();
		for (IFile file : files) {
			Scenario scenario = PluginRegistry.getWorkspace().getScenario(file);
			scenarios.add(scenario);
		}
		new FileTypeAction().filetype(scenarioTypeCallback,scenarios);
	}

	public void modifyScenarioType(ScenarioModificationAction action) {
		// Editors are saved before any file is modified, and refreshEditors runs once after all
		// files have been changed, not per file.
		Resources.saveAndRefreshEditors();
		for (IFile iFile : selectedScenarios()) {
			Scenario scenario = TwistCorePlugin.getDefault().getTwistWorkspace().getScenario(iFile);
			ProjectScenarioDocumentExternalModifier modifier = new ProjectScenarioDocumentExternalModifier(iFile);
			// Each file gets its own external document modifier, so the action is applied to each
			// scenario file separately.
			ScenarioModifier scenarioTypeAction = new ScenarioModifier(scenario,modifier);
			scenarioTypeAction.modifyScenario(action);
		}
		refreshEditors();
	}

	private void refreshEditors() {
		Resources.refreshScenarioEditors();
	}

	public boolean isProjectSelection() {
		return smartFoldersView.isProjectSelection(selection);
	}
}

/*
 * View action that opens the tag manager for the scenario files selected in the saved-filters
 * view. init must be called first: it keeps the view and creates the shared helper that tracks
 * selection. That helper also enables or disables the action and checks the project is migrated
 * before run proceeds. All scenarios are saved before the tag manager opens, and it opens only if
 * the license check passes.
 */
package com.thoughtworks.twist.eclipse.ui.views.smartFolders.actions;

import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.ui.license.TwistLicenseSupport;
import com.thoughtworks.twist.eclipse.ui.tagmanagement.TagManager;
import com.thoughtworks.twist.eclipse.ui.views.smartFolders.SavedFiltersView;
import com.thoughtworks.twist.eclipse.utils.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

public class SavedFilterViewTagManagementActionDelegate implements IViewActionDelegate {

	private SavedFilterViewActionDelegate delegate;
	private SavedFiltersView smartFolderView;

	public void run(IAction action) {
		// When the project is not migrated, the helper has already shown the migration dialog, so
		// nothing more is done here.
		if (delegate.isSelectionValid()) {
			manageTags(Arrays.asList(FileUtils.asFiles(delegate.selectedScenarios())));
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		delegate.handleSelectionChanged(action, selection);
	}

	public void init(IViewPart view) {
		smartFolderView = (SavedFiltersView) view;
		delegate = new SavedFilterViewActionDelegate(smartFolderView);
	}

	private void manageTags(final List<File> files) {
		// Saving first means the tag manager works on the files as they are on disk, including
		// unsaved editor edits.
		TwistCorePlugin.getDefault().saveAllScenarios();
		TwistLicenseSupport.executeIfLicenseValid(new Runnable() {
			public void run() {
				// The tag source comes from the view, and the active window's shell parents the
				// tag manager.
				new TagManager(files, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()).show(smartFolderView.getTagSource());
			}
		});
	}
}

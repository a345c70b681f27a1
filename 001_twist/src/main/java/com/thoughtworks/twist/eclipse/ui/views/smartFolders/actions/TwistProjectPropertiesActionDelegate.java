/*
 * View action that opens the project properties dialog on a specific property page for the project
 * selected in the saved-filters view. The project is read from the view when run is called, so
 * selection events are not tracked here.
 */
package com.thoughtworks.twist.eclipse.ui.views.smartFolders.actions;

import com.thoughtworks.twist.eclipse.ui.util.EclipseUtil;
import com.thoughtworks.twist.eclipse.ui.views.smartFolders.SavedFiltersView;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.internal.dialogs.PropertyDialog;

public class TwistProjectPropertiesActionDelegate implements IViewActionDelegate {

	private SavedFiltersView smartFolderView;
	/**
	 * Id of the property page the dialog opens on; it must match a page registered under this id.
	 */
	private static final String twistPropertyPageId = "com.thoughtworks.twist.eclipse.configurationeditor.properties.twistProjectPropertyPage";

	public void run(IAction action) {
		 IProject selectedProject = smartFolderView.getSelectedProject();
		 // With no project selected the action does nothing.
		 if (selectedProject != null) {
                 PropertyDialog propertyDialog = PropertyDialog.createDialogOn(EclipseUtil.activeShell(), twistPropertyPageId, selectedProject);
             // createDialogOn can return null, in which case no dialog is opened.
             if (propertyDialog != null) {
                 propertyDialog.open();
             }
         }
	}

	/**
	 * Left empty because run asks the view for its current project instead of caching the
	 * selection.
	 */
	public void selectionChanged(IAction action, ISelection selection) {

	}

	public void init(IViewPart view) {
		 smartFolderView = (SavedFiltersView) view;

	}

}

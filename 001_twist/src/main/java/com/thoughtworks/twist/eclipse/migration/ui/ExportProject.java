package com.thoughtworks.twist.eclipse.migration.ui;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.wizards.datatransfer.ZipFileExportWizard;

/**
 * Backs a project up before migration: the workbench's archive export wizard, with the project
 * selected.
 */
public class ExportProject {

	/**
	 * Returns when the wizard closes, whether the archive was written or the user cancelled.
	 */
	public void export(IProject project) {
		ZipFileExportWizard wizard = new ZipFileExportWizard();
		// The project is passed as the selection, so the wizard opens with it chosen for export.
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		// Must run on the UI thread: Display.getCurrent() is null on any other thread.
		new WizardDialog(Display.getCurrent().getActiveShell(), wizard).open();
	}
}

/*
 * A popup action that exports the selected files as HTML into a directory the user picks, using
 * templates from the project's export-templates folder. The workbench records the shell through
 * setActivePart and the selection through selectionChanged before run is called. run turns the
 * selection into workspace files and java.io files, asks for a directory and stops if the dialog
 * is cancelled or returns a blank path. It then runs HtmlExporter and refreshes the project so
 * that files written under the workspace appear.
 */
package com.thoughtworks.twist.eclipse.ui.popup.actions;

import com.thoughtworks.twist.core.export.HtmlExporter;
import com.thoughtworks.twist.eclipse.utils.FileUtils;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class ExportAsHtmlAction implements IObjectActionDelegate {

	private ISelection selection;
	private Shell shell;

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.shell = targetPart.getSite().getShell();
	}

	public void run(IAction action) {
		IFile[] ifiles = FileUtils.iFilesFromSelection(selection);
		File[] files = FileUtils.asFiles(ifiles);
		String filename = files.length == 1 ?"":"";
		String dirToSaveTo = showSaveDialog(filename);
		// DirectoryDialog.open returns null when the dialog is cancelled.
		if (dirToSaveTo == null || "".equals(dirToSaveTo.trim()))
			return;

		// The template folder and the refresh come from the first selected file's project only,
		// even when the selected files come from several projects.
		IProject project = ifiles[0].getProject();
		File exportTemplatesDir = getExportTemplatesDir(project);
		new HtmlExporter(files).export(exportTemplatesDir, new File(dirToSaveTo));
		try {
			project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
		} catch (CoreException e) {
		}
	}

	/**
	 * Builds the file-system path from the project location plus the folder's project-relative
	 * path; getFolder returns only a handle, so the folder does not need to exist.
	 */
	private File getExportTemplatesDir(IProject project) {
		IFolder projectExportReportsDir = project.getFolder("export-templates");
		IPath fullPath = project.getLocation().append(projectExportReportsDir.getProjectRelativePath());
		return fullPath.toFile();
	}

	private String showSaveDialog(String suggestedFileName) {
		DirectoryDialog saveDialog = new DirectoryDialog(this.shell, SWT.SAVE);
		String platform = SWT.getPlatform();
		// The dialog starts at c:\ on the win32 and wpf platforms and at the root directory
		// everywhere else.
		saveDialog.setFilterPath(platform.equals("win32") || platform.equals("wpf") ? "c:\\" : "/");
		return saveDialog.open();
	}

	public void selectionChanged(IAction action, ISelection newSelection) {
		this.selection = newSelection;
	}
}

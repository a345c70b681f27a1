/*
 * Workbench action that copies a selected project's classpath libraries, plus a generated Ant
 * build file, into a directory the user picks. selectionChanged stores the selection, and run
 * later casts it to a structured selection whose first element must be an IProject. run asks for a
 * destination. exportJars then walks the raw classpath and sends container, library and variable
 * entries to handlers that all end in copy under a twist-libs subfolder, and exportBuildXml fills
 * placeholders in a bundled template. A failure is logged and shown in an error dialog; otherwise
 * a completion message names the destination.
 */
package com.thoughtworks.twist.eclipse.core.project;

import com.thoughtworks.twist.core.utils.FileUtils;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionDelegate;

public class ExportTwistLibraries extends ActionDelegate implements
		IObjectActionDelegate {
	/**
	 * Last selection reported by selectionChanged; run reads it, so that callback must have fired
	 * before the action runs.
	 */
	private ISelection selection;
	public void run(IAction action) {
		IProject project = (IProject)((IStructuredSelection) selection).getFirstElement();
		DirectoryDialog directoryDialog = new DirectoryDialog(Display.getCurrent().getActiveShell());
		directoryDialog.setText("Select the export directory");
		// The folder dialog starts in the project's own location on disk.
		directoryDialog.setFilterPath(project.getLocation().toPortableString());
		String destination = directoryDialog.open();
		// Null means the user cancelled the dialog, so nothing is written and no message is shown.
		if (destination == null) return;
		try {
			// Jars are copied before the build file is written; an exception in either step skips
			// the rest and shows its message instead of the completion dialog.
			exportJars(project, destination);
			exportBuildXml(project, destination);
		} catch (Exception e) {
			TwistCorePlugin.logError("Unable to export libraries", e);
			MessageDialog.openError(Display.getCurrent().getActiveShell(), "There was an error during export", e.getMessage());
			return;
		}
		MessageDialog.openInformation(Display.getCurrent().getActiveShell(), "Export complete", "Finished exporting the libraries to " + destination);
	}

	public void exportBuildXml(IProject project, String destination) throws Exception {
		FileUtils.mkdirs(destination);
		FileWriter writer = new FileWriter(destination + "/build.scenarios-execute.xml");
		InputStream in = this.getClass().getClassLoader().getResourceAsStream("com/thoughtworks/twist/eclipse/core/project/ExportTwistLibrariesBuildTemplate.xml");
		String buildTemplateFile = FileUtils.readText(in, "UTF-8");
		// Each #{...}# placeholder is replaced literally: the project's absolute location, its
		// output folder relative to the project, the fixed source folder src, and the project
		// name.
		buildTemplateFile = buildTemplateFile.replace("#{twist.project.dir}#", project.getLocation().toString())
			.replace("#{project.scenarios.bin}#", deriveRelativeOutputFolderLocation(project))
			.replace("#{project.scenarios.src}#", "src")
			.replace("#{project.name}#", project.getName());
			FileUtils.closeQuietly(in);
			writer.write(buildTemplateFile);
		FileUtils.closeQuietly(writer);
	}
	
	private String deriveRelativeOutputFolderLocation(IProject project)
			throws JavaModelException {
		// The output location is workspace-relative with the project name as its first segment, so
		// dropping one segment makes it project-relative, e.g. /Proj/bin becomes bin.
		return JavaCore.create(project).getOutputLocation().removeFirstSegments(1).toPortableString();
	}

	public void exportJars(IProject project, String destination) {
		// Every copied library lands in a twist-libs folder beneath the chosen directory.
		destination += "/twist-libs/";
		IJavaProject javaProject = JavaCore.create(project);
		try {
			// Raw entries are read, so containers and variables are resolved here rather than by
			// JDT; project and source entries match no case and are skipped.
			for(IClasspathEntry entry : javaProject.getRawClasspath()) {
				switch (entry.getEntryKind()) {
				case IClasspathEntry.CPE_CONTAINER:
					handleContainer(javaProject, entry, destination);
					break;
				case IClasspathEntry.CPE_LIBRARY:
					handleLibs(entry, destination);
					break;
				case IClasspathEntry.CPE_VARIABLE:
					handleVariable(entry, destination);
					break;
				}
			}
		} catch (JavaModelException e) {
			// Classpath read failures become unchecked exceptions, which run's catch turns into an
			// error dialog.
			throw new RuntimeException(e);
		}
	}

	private void handleVariable(IClasspathEntry entry, String destination) {
		// The variable at the start of the entry path is replaced by its configured value to reach
		// a real location on disk.
		IPath resolvedVariablePath = JavaCore.getResolvedVariablePath(entry.getPath());
		copy(resolvedVariablePath.toFile(), destination);
	}

	private void handleLibs(IClasspathEntry entry, String destination) {
		File file = entry.getPath().toFile();
		// A path that is not an existing file is treated as workspace-relative and mapped to its
		// filesystem location; if that lookup fails, the original file is passed on and copy
		// ignores it.
		if (!file.exists()) {
			IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(entry.getPath());
			if (resource != null && resource.getLocation() != null) file = resource.getLocation().toFile();
		}
		copy(file, destination);
	}

	private void copy(File file, String destinationDir) {
		FileUtils.mkdirs(new File(destinationDir));
		// Nonexistent paths are skipped without error; files and directories keep their own name
		// under the destination directory.
		if (file.exists() && file.isFile()) {
			FileUtils.copy(file, new File(destinationDir + "/" + file.getName()));
		} else if (file.exists() && file.isDirectory()) {
			FileUtils.copyDir(file, new File(destinationDir + "/" + file.getName()));
		}
	}

	private void handleContainer(IJavaProject javaProject,
			IClasspathEntry entry, String destination) throws JavaModelException {
		// The JRE container is not exported.
		if ("org.eclipse.jdt.launching.JRE_CONTAINER".equals(entry.getPath().segment(0))) return;
		IPath path = entry.getPath();
		IClasspathContainer classpathContainer = JavaCore.getClasspathContainer(path, javaProject);
		// Only library entries inside the container are copied, and only when their path exists on
		// disk as given, without the workspace lookup that handleLibs falls back to.
		for(IClasspathEntry containerEntry : classpathContainer.getClasspathEntries()) {
			if (containerEntry.getEntryKind() == IClasspathEntry.CPE_LIBRARY) {
				File file = containerEntry.getPath().toFile();
				if (file.exists()) {
					copy(file, destination);
				}
			}
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}
}

package com.thoughtworks.twist.tests;

import com.thoughtworks.twist.eclipse.core.projectsetup.TwistProjectCreator;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * What the workbench tests share: a Twist project made as the New Project wizard makes it, files in
 * it, editors opened on them past the licence check, and the UI thread kept turning while waiting.
 */
public class Workbench {

	/** A Java Twist project with no driver, made by the wizard's own TwistProjectCreator, built. */
	public static IProject twistProject(String name) throws Exception {
		IProject project = new TwistProjectCreator(name).createTwistProject();
		build(project);
		return project;
	}

	public static void build(IProject project) throws Exception {
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		waitForJobs();
	}

	/** Writes the file, making its folders, and waits for the builders. */
	public static IFile write(IProject project, String path, String contents) throws Exception {
		IFile file = project.getFile(path);
		for (int i = 1; i < file.getProjectRelativePath().segmentCount(); i++) {
			IFolder folder = project.getFolder(file.getProjectRelativePath().uptoSegment(i));
			if (!folder.exists())
				folder.create(true, true, null);
		}
		if (file.exists())
			file.setContents(new ByteArrayInputStream(contents.getBytes()), true, false, null);
		else
			file.create(new ByteArrayInputStream(contents.getBytes()), true, null);
		waitForJobs();
		return file;
	}

	public static String read(IFile file) throws Exception {
		file.refreshLocal(0, null);
		try (InputStream in = file.getContents()) {
			return new String(in.readAllBytes());
		}
	}

	public static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/**
	 * Opens the file's editor and enables its frame as the licence check's runnable does for a
	 * licensed user: no key is made, the test begins behind the check.
	 */
	public static IEditorPart open(IFile file) throws Exception {
		IEditorPart editor = IDE.openEditor(page(), file, true);
		spin(200);
		for (Class<?> type = editor.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field frame = type.getDeclaredField("frame");
				frame.setAccessible(true);
				((Control) frame.get(editor)).setEnabled(true);
				break;
			} catch (NoSuchFieldException e) {
				// the frame is a field of a superclass
			}
		}
		return editor;
	}

	/** Turns the UI thread for the given time. */
	public static void spin(long millis) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (!display.readAndDispatch())
				display.timerExec(10, () -> {});
			else
				continue;
			display.sleep();
		}
	}

	/** Turns the UI thread until the condition holds, for at most the given time; tells whether it held. */
	public static boolean waitUntil(long millis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			spin(50);
		}
		return true;
	}

	/** Turns the UI thread until no job is running or waiting (sleeping jobs aside). */
	public static void waitForJobs() {
		waitUntil(60000, () -> Job.getJobManager().isIdle());
		spin(100);
	}

	/** The New Project wizard as File > New > Project takes it from the new-wizard registry. */
	public static INewWizard newProjectWizard() throws CoreException {
		INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry()
				.findWizard("com.thoughtworks.twist.eclipse.ui.wizards.NewTwistProjectWizard").createWizard();
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		return wizard;
	}

	/** Chooses the item of the control's context menu that has the text. */
	public static void menu(Control control, String text) {
		Menu menu = control.getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		for (MenuItem item : menu.getItems())
			if (text.equals(item.getText())) {
				item.notifyListeners(SWT.Selection, new Event());
				break;
			}
		spin(200);
	}

	public static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Composite)
				found.addAll(find((Composite) child, type));
		}
		return found;
	}

	public static void delete(IProject project) throws Exception {
		page().closeAllEditors(false);
		waitForJobs();
		project.delete(true, true, null);
	}
}

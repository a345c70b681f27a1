/*
 * Static helpers that let plugin code reach workbench editors from any thread: they find open
 * editors by name suffix, refresh or repaint scenario and concept editors, save dirty editors
 * through a name filter, find the project behind an editor input, and clear a document's undo
 * history. Workbench access is wrapped in Display syncExec or asyncExec so it runs on the UI
 * thread; sync calls block the caller until done, async ones return at once. Most lookups go
 * through findEditorsWithNameEnding, which searches only the active window, so editors in other
 * windows are skipped by those methods.
 */
package com.thoughtworks.twist.eclipse.core.utils;

import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.ui.editor.ScenarioEditor;
import com.thoughtworks.twist.eclipse.ui.editor.concept.ConceptEditor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Display;
import org.eclipse.team.internal.ui.history.FileRevisionEditorInput;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.ISaveableFilter;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.Saveable;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.internal.Workbench;

public class Resources {
	/**
	 * Selects by name suffix only: saveables whose names end in .java, .scn or .cpt are saved, and
	 * everything else is left dirty.
	 */
	private static ISaveableFilter SAVE_ALL_FILTER = new ISaveableFilter() {
		public boolean select(Saveable saveable, IWorkbenchPart[] containingParts) {
			String fileName = saveable.getName();
			if (!fileName.endsWith(".java") && !fileName.endsWith(".scn") && !fileName.endsWith(".cpt")) {
				return false;
			}
			return true;
		}
	};

	public static void refreshEditor(final IFile resource) {
		// The whole file name is the suffix here, so any open editor whose name ends with it
		// matches, including same-named files in other folders.
		List<IEditorReference> editors = findEditorsWithNameEnding(resource.getName());
		for (IEditorReference editor : editors) {
			refreshEditor(editor);
		}
	}

	/**
	 * Returns the first match that is a ScenarioEditor, or null; getPart(false) does not restore
	 * an editor, so a reference not yet restored yields null and is passed over.
	 */
	public static ScenarioEditor getScenarioEditor(final IFile resource) {
		List<IEditorReference> editors = findEditorsWithNameEnding(resource.getName());
		for (IEditorReference editor : editors) {
			IWorkbenchPart editorPart = editor.getPart(false);
			if (editorPart instanceof ScenarioEditor) { return (ScenarioEditor) editorPart; }
		}
		return null;
	}

	/**
	 * Queued with asyncExec, so the caller returns before the repaint; if no editor is active,
	 * refreshEditor receives null and does nothing.
	 */
	public static void refreshActiveEditor() {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				refreshEditor(activeEditor());
			}
		});
	}

	/**
	 * Blocks on syncExec so the active editor is read on the UI thread, and the one-element array
	 * carries the result out of the Runnable. Returns null unless the active editor is a
	 * ScenarioEditor or ConceptEditor.
	 */
	public static Editor getActiveScenarioEditor() {
		final Editor[] array = new Editor[1];
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				IEditorPart activeEditor = activeEditor();
				if (activeEditor instanceof ScenarioEditor || activeEditor instanceof ConceptEditor) {
					array[0] = (Editor) activeEditor;
				}
			}
		});
		return array[0];
	}

	/**
	 * Blocks until every .scn editor in the active window is handled: a ScenarioEditor gets a full
	 * refresh(), and any other part gets only a presentation repaint.
	 */
	public static void refreshScenarioEditors() {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				List<IEditorReference> editors = findEditorsWithNameEnding(".scn");
				for (IEditorReference editor : editors) {
					IWorkbenchPart editorPart = editor.getPart(false);
					if (editorPart instanceof ScenarioEditor) {
						((Editor) editorPart).refresh();
					} else {
						refreshEditor(editor);
					}
				}
			}
		});
	}

	public static void save(final ISaveableFilter filter) {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				saveResources(filter);
			}
		});
	}

	/**
	 * Saves dirty editors whose names end in .java or .groovy, as chosen by filterForType.
	 */
	public static void save(IType type) {
		save(filterForType(type));
	}

	public static void saveAllEditors() {
		save(SAVE_ALL_FILTER);
	}

	/**
	 * Because save() blocks on syncExec, the scenario editors are refreshed only after the save
	 * has finished.
	 */
	public static void saveAndRefreshEditors() {
		saveAllEditors();
		refreshScenarioEditors();
	}

	private static ISaveableFilter filterForType(final IType type) {
		return new ISaveableFilter() {
			public boolean select(Saveable saveable, IWorkbenchPart[] containingParts) {
				if (!saveable.getName().endsWith(".java") && !saveable.getName().endsWith(".groovy")) {

					return false;
				}
				return true;
			}
		};
	}

	/**
	 * Returns a new mutable list, which allTwistEditors relies on when it appends to it; syncExec
	 * blocks until the search has run on the UI thread, so the list is complete when returned.
	 */
	private static List<IEditorReference> findEditorsWithNameEnding(final String suffix) {
		final List<IEditorReference> result = new ArrayList<IEditorReference>();
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				// Only the active window is searched; getActiveWorkbenchWindow() is null when
				// no window has focus, and then no editors are found.
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				if (window == null) { return; }
				IWorkbenchPage[] pages = window.getPages();
				for (int i = 0; i < pages.length; i++) {
					IWorkbenchPage page = pages[i];
					IEditorReference[] editorReferences = page.getEditorReferences();
					for (int j = 0; j < editorReferences.length; j++) {
						IEditorReference editorReference = editorReferences[j];
						if (nameEndsWith(suffix, editorReference)) {
							result.add(editorReference);
						}
					}
				}
			}

			private boolean nameEndsWith(final String suffix, IEditorReference editorReference) {
				// Editor references can report a null name; those never match.
				if (editorReference.getName() == null) { return false; }
				return editorReference.getName().endsWith(suffix);
			}
		});
		return result;
	}

	/**
	 * getPart(false) gives null for an editor not yet restored, and the instanceof check below
	 * then skips it.
	 */
	private static void refreshEditor(IEditorReference editor) {
		refreshEditor((IEditorPart) editor.getPart(false));
	}

	/**
	 * Only repaints the text viewer's presentation, unlike the refresh() the scenario paths call;
	 * parts that are not Editor instances, including null, are ignored.
	 */
	private static void refreshEditor(IEditorPart part) {
		if (part instanceof Editor) {
			((Editor) part).getTextViewer().refreshPresentation();
		}
	}

	/**
	 * Runs on the UI thread through save(). Prefers the active window and falls back to the first
	 * open window when none has focus; with no windows at all, nothing is saved.
	 */
	private static void saveResources(final ISaveableFilter filter) {
		Workbench workbench = Workbench.getInstance();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		if (window == null) {
			if (workbench.getWorkbenchWindowCount() > 0) {
				window = workbench.getWorkbenchWindows()[0];
			}
		}
		if (window != null) {
			workbench.saveAll(window, window, filter, false);
		}
	}

	public static IProject getProject(TextEditor editor) {
		IEditorInput editorInput = editor.getEditorInput();
		return getProjectFrom(editorInput);
	}

	/**
	 * File inputs give their file's project; history revision inputs map the revision storage's
	 * full path back to a workspace file to find its project; any other input yields null. A
	 * CoreException from getStorage is rethrown unchecked.
	 */
	public static IProject getProjectFrom(IEditorInput editorInput) {
		try {
			if (editorInput instanceof IFileEditorInput) {
				return ((IFileEditorInput) editorInput).getFile().getProject();
			}
			if (editorInput instanceof FileRevisionEditorInput) {
				IPath path = ((FileRevisionEditorInput) editorInput).getStorage().getFullPath();
				return ResourcesPlugin.getWorkspace().getRoot().getFile(path).getProject();
			}
			return null;
		} catch (CoreException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Walks from window to page to editor and returns null as soon as any of them is missing.
	 */
	private static IEditorPart activeEditor() {
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (activeWorkbenchWindow == null || activeWorkbenchWindow.getActivePage() == null || activeWorkbenchWindow.getActivePage().getActiveEditor() == null) { return null; }
		return activeWorkbenchWindow.getActivePage().getActiveEditor();
	}

	/**
	 * Like refreshScenarioEditors, but queued with asyncExec so the caller does not wait, and each
	 * ScenarioEditor also gets refreshTables() after its refresh.
	 */
	public static void refreshTablesInScenarioEditors() {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				List<IEditorReference> editors = findEditorsWithNameEnding(".scn");
				for (IEditorReference editor : editors) {
					IWorkbenchPart editorPart = editor.getPart(false);
					if (editorPart instanceof ScenarioEditor) {
						((Editor) editorPart).refresh();
						((ScenarioEditor) editorPart).refreshTables();
					} else {
						refreshEditor(editor);
					}
				}
			}
		});
	}

	/**
	 * Disposes the undo and redo operations recorded under an undo context for this document, so
	 * edits made before this call can no longer be undone or redone from the workbench history.
	 */
	public static void blockUndo(IDocument document) {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IOperationHistory operationHistory = workbench.getOperationSupport().getOperationHistory();
		IUndoContext undoContext = new ObjectUndoContext(document);
		operationHistory.dispose(undoContext, true, true, true);
	}

	/**
	 * Scenario editors come first in the result, then concept editors; references that are not
	 * restored or are not Editor instances are dropped.
	 */
	public static List<Editor> allTwistEditors(IProject project) {
		List<IEditorReference> editorReferences = findEditorsWithNameEnding(".scn");
		editorReferences.addAll(findEditorsWithNameEnding(".cpt"));
		List<Editor> editors = new ArrayList<Editor>();
		for (IEditorReference reference : editorReferences) {
			IWorkbenchPart part = reference.getPart(false);
			if (part instanceof Editor) {
				editors.add((Editor) part);
			}
		}
		return editors;
	}

	/**
	 * The refresh is only queued, so when this runs on the UI thread the save below happens before
	 * it. doSave gets a NullProgressMonitor, so no progress is reported.
	 */
	public static void saveAndRefreshActiveEditor() {
		refreshActiveEditor();
		IEditorPart activeEditor = activeEditor();
		if (activeEditor != null) {
			activeEditor.doSave(new NullProgressMonitor());
		}
	}

}

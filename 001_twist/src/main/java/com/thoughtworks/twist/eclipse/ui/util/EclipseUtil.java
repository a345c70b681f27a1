/*
 * Static helpers for common Eclipse workbench chores used across the UI. They look up the
 * workbench, active page, active editor and workspace, and open workspace files in their
 * registered editors. They select line ranges in the active scenario editor and can refresh that
 * editor from a chosen data-table row. They also place dialogs and run a blocking event loop until
 * a dialog closes, find or open views from the UI thread, and show context help and message boxes.
 * Most lookups go through the active workbench window, so they assume one exists.
 */
package com.thoughtworks.twist.eclipse.ui.util;

import com.thoughtworks.twist.eclipse.ui.editor.ScenarioEditor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.help.WorkbenchHelpSystem;
import org.eclipse.ui.texteditor.ITextEditor;

public class EclipseUtil {
	/**
	 * Passed as numberOfLines by highlightLineInActiveEditor, so exactly one line is selected.
	 */
	private static final int IGNORING_LAST_LINE = 1;
	/**
	 * Subtracted from numberOfLines so the loop sums every selected line but the last, and the
	 * last line's index becomes startLine + numberOfLines - 1.
	 */
	private static final int START_LINE_EXCLUSION = 1;

	public static IWorkbench workbench() {
		return PlatformUI.getWorkbench();
	}

	public static IWorkbenchPage activePage() {
		// getActiveWorkbenchWindow returns null off the UI thread or when no window is active, and
		// this chain then throws NullPointerException.
		return workbench().getActiveWorkbenchWindow().getActivePage();
	}

	public static IEditorPart activeEditor() {
		return activePage().getActiveEditor();
	}

	public static IWorkspace workspace() {
		return ResourcesPlugin.getWorkspace();
	}

	public static IFile fileFromLocation(String absolutePath) {
		// getFileForLocation returns null when the path does not lie inside the workspace.
		return workspace().getRoot().getFileForLocation(Path.fromOSString(absolutePath));
	}

	/**
	 * Does nothing when the path is outside the workspace, the file does not exist, or the editor
	 * fails to open; activate chooses whether the opened editor takes focus.
	 */
	public static void openFileWithAssociatedEditor(String absolutePath, boolean activate) {
		try {
			IFile file = fileFromLocation(absolutePath);
			if (file != null && file.exists()) {
				IDE.openEditor(activePage(), file, activate);
			}
		} catch (PartInitException e) {
		}
	}

	public static void openFileWithAssociatedEditor(String absolutePath) {
		openFileWithAssociatedEditor(absolutePath, true);
	}

	public static void highlightLineInActiveEditor(int lineInScenario) {
		highlightLinesInActiveEditor(lineInScenario, IGNORING_LAST_LINE);
	}

	/**
	 * Assumes the active text editor is a ScenarioEditor. It reloads the scenario with parameters
	 * from the chosen row, marks that row selected, syncs the slave document and refreshes, then
	 * highlights last so offsets are computed on the refreshed text.
	 */
	public static void replaceParameterAndHighlightRow(int lineInScenario, int selectedRowIndex) {
		IEditorPart activeEditor = activeEditor();
		if (lineInScenario >= 0 && activeEditor != null && activeEditor instanceof ITextEditor) {
			ScenarioEditor textEditor = (ScenarioEditor) activeEditor;
			textEditor.refreshScenarioWithParamsFromSpecificRow(selectedRowIndex);
			textEditor.dataTableRowSelected(selectedRowIndex);
			textEditor.getTextViewer().getDocumentAdapter().syncSlaveWithScenario();
			textEditor.refresh();
			EclipseUtil.highlightLineInActiveEditor(lineInScenario);
		}

	}

	public static void showView(String viewId) {
		try {
			activePage().showView(viewId);
		} catch (PartInitException e) {
		}
	}

	public static void highlightLinesInActiveEditor(int startLine, int numberOfLines) {
		IEditorPart activeEditor = activeEditor();
		if (startLine >= 0 && activeEditor != null && activeEditor instanceof ITextEditor) {
			try {
				ScenarioEditor textEditor = (ScenarioEditor) activeEditor;
				IDocument document = textEditor.getDocumentProvider().getDocument(textEditor.getEditorInput());
				IRegion lineInformation = document.getLineInformation(startLine);
				int startOffset = lineInformation.getOffset();
				int lengthToSelect = 0;
				for (int i = 0; i < (numberOfLines - START_LINE_EXCLUSION); i++) {
					lengthToSelect += document.getLineLength(startLine + i);
				}
				textEditor.scrollTo(startOffset,
						(lengthToSelect + lastLineLength(document, startLine, numberOfLines)));
			} catch (BadLocationException e) {
			}
		}
	}

	private static int lastLineLength(IDocument document, int startLine, int numberOfLines) throws BadLocationException {
		return document.getLineInformation(startLine + numberOfLines - START_LINE_EXCLUSION).getLength();
	}

	/**
	 * Returns the inner composite, which callers fill with children; the ScrolledComposite
	 * wrapping it is what gets placed in parent.
	 */
	public static Composite createScrolledComposite(Composite parent) {
		ScrolledComposite sc = new ScrolledComposite(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		sc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		sc.setLayout(new GridLayout(1, false));
		Composite composite = new Composite(sc, SWT.NONE);
		sc.setContent(composite);
		composite.setLayout(new GridLayout(1, false));
		return composite;
	}

	/**
	 * Centers relative to the active workbench window. Example: window x 100 and width 800 with a
	 * 400-wide dialog gives x = 100 + 200 = 300. A dialog larger than the window gets a position
	 * left of or above the window's origin.
	 */
	public static void centerDialog(Shell dialog) {
		Rectangle shellBounds = activeShell().getBounds();
		Point dialogSize = dialog.getSize();
		dialog.setLocation(shellBounds.x + (shellBounds.width - dialogSize.x) / 2, shellBounds.y
				+ (shellBounds.height - dialogSize.y) / 2);
	}

	public static Shell activeShell() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	public static void showAtCenter(Shell dialog) {
		centerDialog(dialog);
		show(dialog);
	}

	public static void packAndShowAtCenter(Shell dialog) {
		// Packing before centering means centering uses the dialog's real preferred size.
		dialog.pack();
		showAtCenter(dialog);
	}

	public static void packAndShow(Shell dialog) {
		dialog.pack();
		show(dialog);
	}

	/**
	 * Blocks the caller by pumping the display's event loop until the dialog is disposed, so it
	 * must run on the UI thread.
	 */
	public static void show(Shell dialog) {
		dialog.open();
		Display display = dialog.getDisplay();
		while (!dialog.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Runs on the UI thread via syncExec and hands the result out through a one-element array,
	 * since the anonymous Runnable cannot assign a local. The view id is the class's fully
	 * qualified name. Without openIfNotOpen the result is null when the view is not open. A
	 * PartInitException is rethrown unchecked.
	 */
	public static <T> T getView(final Class<T> clazz, final boolean openIfNotOpen) {
		final Object[] views = new Object[1];
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			@SuppressWarnings("unchecked")
			public void run() {
				try {
					if (openIfNotOpen) {
						views[0] = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
								.showView(clazz.getName());
					} else {
						views[0] = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
								.findView(clazz.getName());
					}
				} catch (PartInitException e) {
					throw new RuntimeException(e);
				}
			}
		});
		return (T) views[0];
	}

    public static void performHelp(String contextName) {
	    // Shows the named help context at the current mouse cursor position.
	    IContext context = HelpSystem.getContext(contextName);
	    Point point = Display.getDefault().getCursorLocation();
	    WorkbenchHelpSystem.getInstance().displayContext(context, point.x, point.y);
    }

	public static void showMessage(String message, int msgType) {
		// msgType is OR'ed with the OK button style, e.g. an icon style such as SWT.ICON_ERROR;
		// the title is always "Twist Recorder".
		MessageBox mb = new MessageBox(activeShell(), SWT.OK | msgType);
	    mb.setText("Twist Recorder");
	    mb.setMessage(message);
	    mb.open();
    }
}

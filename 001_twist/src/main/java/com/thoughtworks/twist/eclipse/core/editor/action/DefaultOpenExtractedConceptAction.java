/*
 * Opens the concept file behind an extracted list item in the workbench editor. It can also paint
 * the item's automation status into that concept editor. The workflow step is mapped to a file
 * through the Twist project that wraps the given project. A missing file produces an error dialog
 * instead of an editor. Both the dialog and the report painting are queued on the display thread
 * with asyncExec.
 */
package com.thoughtworks.twist.eclipse.core.editor.action;

import com.thoughtworks.twist.core.line.ExtractedListItem;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.core.language.OpenExtractedConceptAction;
import com.thoughtworks.twist.eclipse.core.project.TwistProject;
import com.thoughtworks.twist.eclipse.ui.editor.LineStatusProvider;
import com.thoughtworks.twist.eclipse.ui.editor.concept.ConceptEditor;
import com.thoughtworks.twist.eclipse.ui.util.TwistErrorDialog;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.internal.ui.javaeditor.EditorUtility;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;

/**
 * Implementation of the <code>OpenExtractedConceptAction</code> interface for TWIST
 * editors, with or without inline reporting in the opened concept editor.
 */		
public final class DefaultOpenExtractedConceptAction implements OpenExtractedConceptAction {

	/**
	 * The project is used to find the Twist project and so the concept file. The editor is the
	 * source editor whose caret line drives the inline report.
	 */
	private final IProject project;
	private boolean paintInlineReport;
	private Editor editor;

	/**
	 * The two factories differ only in the inline-report flag. The constructor is private, so they
	 * are the only way to build this action.
	 */
	public static DefaultOpenExtractedConceptAction createActionWithoutInlineReporting(IProject project, Editor editor) {
		return new DefaultOpenExtractedConceptAction(project, editor, false);
	}
	
	public static DefaultOpenExtractedConceptAction createActionWithInlineReporting(IProject project, Editor editor) {
		return new DefaultOpenExtractedConceptAction(project, editor, true);
	}
	
	private DefaultOpenExtractedConceptAction(IProject project, Editor editor, boolean paintInlineReport) {
		this.project = project;
		this.editor = editor;
		this.paintInlineReport = paintInlineReport;
	}

	/**
	 * <p>
	 * Opens the Twist Concept file. If Inline reporting is enabled in this action, the status of 
	 * the automation for the <param>extractedListItem</param> will be reported in the newly opened editor.
	 * </p>
	 * @param extractedListItem
	 */
	public void open(final ExtractedListItem extractedListItem) {
		// The Twist project is fetched from the plugin's workspace on every open rather than kept
		// in a field.
		TwistProject twistProject = TwistCorePlugin.getDefault().getTwistWorkspace().getTwistProject(this.project);
		IFile extractedConceptFile = twistProject.extractedConceptFile(extractedListItem.workflowStep());
		// A missing file ends the call after queuing the error dialog; no editor is opened and no
		// exception is thrown.
		if (!extractedConceptFile.exists()) {
			showMissingFileErrorDialog("Unable to find the concept file " + extractedConceptFile.getName() +
					".\nFile could have been deleted or not checked in.\n\nPlease delete reference(s) to this concept or recreate " + 
			"the concept.");
			return;
		}
		try {
			IEditorPart openedEditor = EditorUtility.openInEditor(extractedConceptFile);
			// The report is painted only when the flag is set and the opened part really is a
			// ConceptEditor. Any other editor type is opened and left as is.
			if(openedEditor instanceof ConceptEditor && paintInlineReport) {
				paintInlineReportOnConceptEditor(extractedListItem, openedEditor);
			}
		} catch (PartInitException e) {
			// A PartInitException from opening is wrapped in an unchecked RuntimeException, so
			// callers need not declare it.
			throw new RuntimeException("Error while opening concept editor", e);
		}
	}

	private void paintInlineReportOnConceptEditor(final ExtractedListItem extractedListItem, IEditorPart openedEditor) {
		final ConceptEditor conceptEditor = (ConceptEditor)openedEditor;
		// Painting is deferred to a later turn of the display thread. The caret and line are
		// therefore read when the runnable runs, not at the moment open was called.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// The caret's visual offset is turned into a visual line number.
				// LineStatusProvider uses that line, with the source viewer's paint listener, to
				// pick the status to show.
				int visualOffset = editor.getCaretPosition();
				int lineAtVisualOffset = editor.getScenario().visualLineAtVisualOffset(visualOffset);
				conceptEditor.paintReport(new LineStatusProvider(lineAtVisualOffset, editor.getTextViewer().getScenarioPaintListener()), extractedListItem);	
			}
		});
	}
	
	
	
	/**
	 * The dialog is queued with asyncExec, so this returns before it appears. It uses whatever
	 * shell is active when the runnable runs.
	 */
	public void showMissingFileErrorDialog(final String errorMessage) {
		final Display display = Display.getDefault();
        display.asyncExec(new Runnable() {
			public void run() {
		        TwistErrorDialog dialog = new TwistErrorDialog(display.getActiveShell(), "Unable to find file", errorMessage, "com.thoughtworks.twist.help.error_dialog_recording");
		        dialog.open();
			}
		});
	}
}

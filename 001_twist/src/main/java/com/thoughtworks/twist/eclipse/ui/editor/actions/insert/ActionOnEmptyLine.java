/*
 * Guards an editor insertion so it happens only when the caret sits on a blank comment line of the
 * scenario. run takes the current text selection and asks isEnabledState. If that check passes,
 * the selection goes to the subclass's insertAt; if not, an error dialog naming the element is
 * shown. The check moves between the scenario's actual and visual numbering. The start line is
 * turned into a visual offset so the scenario can feed that line to an EditOnCommentDetector, and
 * into a visual line number so the line's text can be tested for emptiness.
 */
package com.thoughtworks.twist.eclipse.ui.editor.actions.insert;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.core.editor.action.EditOnCommentDetector;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.text.TextSelection;

public abstract class ActionOnEmptyLine extends Action {
	protected final Editor editor;
	/**
	 * Human-readable element name used in the rejection dialog's title, message and status text.
	 */
	private final String elementName;

	public ActionOnEmptyLine(String elementName, Editor editor) {
		this.elementName = elementName;
		this.editor = editor;

	}

	@Override
	public void run() {
		// The cast assumes the selection provider yields a TextSelection; any other selection type
		// throws ClassCastException here.
		TextSelection selection = (TextSelection) editor.getSelectionProvider().getSelection();
		if (isEnabledState(selection))
			insertAt(selection);
		else
			handleElementInsertionReject(selection.getOffset());
	}

	protected abstract void insertAt(TextSelection selection);

	/**
	 * Subclasses build inserted text with whatever line delimiter the scenario reports, so line
	 * breaks they insert follow the scenario rather than a fixed character.
	 */
	protected String newLine() {
		return editor.getScenario().lineDelimiter();
	}

	private void handleElementInsertionReject(int selectionOffset) {
		ErrorDialog.openError(editor.getSite().getShell(), "Cannot create " + elementName, "Please create a new " + elementName + " on a new line.", new Status(IStatus.ERROR, TwistCorePlugin.getDefault().getBundle()
		        .getSymbolicName(), "Can't Insert a " + elementName + " at this location."));
	}
	
	public boolean isEnabledState(TextSelection selection) {
		Scenario scenario = editor.getScenario();
		return isEditOnEmptyComment(selection, scenario);
    }

    private boolean isEditOnEmptyComment(TextSelection selection, Scenario scenario) {
    	int actualLineBeingEdited = selection.getStartLine();
    	EditOnCommentDetector editOnCommentDetector = new EditOnCommentDetector(actualLineBeingEdited, scenario.getNewLine());
    	// The detector is built for the actual line number, but processLine takes a visual offset,
    	// so the line's actual start offset is converted to visual coordinates first.
    	scenario.processLine(scenario.toVisualOffset(scenario.actualOffsetAtActualLine(actualLineBeingEdited)), editOnCommentDetector);
    	if ( editOnCommentDetector.isComment() && isEmptyComment(scenario, actualLineBeingEdited) )
    			return true;
		return false;
    }

	private boolean isEmptyComment(Scenario scenario, int actualLineBeingEdited) {
		// Because of trim, a line holding only spaces or tabs still counts as empty.
		return scenario.visualTextAtVisualLine(scenario.toVisualLineNumber(actualLineBeingEdited)).trim().equals("");
	}	
}

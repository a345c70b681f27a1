/*
 * Base for toolbar and menu actions that apply markup formatting to the editor's selected text.
 * When run, it reads the current text selection and checks that the selection's start line is a
 * comment and not a heading. Only then does it hand the selection to the subclass's performAction.
 */
package com.thoughtworks.twist.eclipse.ui.editor.actions;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.core.editor.action.EditOnCommentDetector;
import com.thoughtworks.twist.eclipse.core.editor.action.TwistAction;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelectionProvider;

public abstract class AbstractMarkupFormatAction extends Action implements TwistAction {

	protected Editor editor;

	protected AbstractMarkupFormatAction(Editor e) {
		editor = e;
	}

	@Override
	public void run() {
		TextSelection selection = selection();
		Scenario scenario = editor.getScenario();
		if (canPerform(selection, scenario)) {
			performAction(selection);
		}
	}

	/**
	 * Turns the start line into an actual offset and then a visual offset, and runs the detector
	 * over that line. Only a comment line that is not a heading passes.
	 */
	protected boolean canPerform(TextSelection selection, Scenario scenario) {
		EditOnCommentDetector canPerformOperation = new EditOnCommentDetector(selection.getStartLine(), 
				scenario.getNewLine());		
	    scenario.processLine(scenario.toVisualOffset(scenario.actualOffsetAtActualLine(selection.getStartLine())), canPerformOperation);
	    if (canPerformOperation.isComment() && !canPerformOperation.isHeading()) {
	    	return true;
	    }
		return false;
	}

	protected abstract void performAction(TextSelection selection);
	
	private TextSelection selection() {
		ISelectionProvider selectionProvider = editor.getSelectionProvider();
		if (selectionProvider != null && selectionProvider.getSelection() != null && 
				selectionProvider.getSelection() instanceof TextSelection) {
			return (TextSelection) selectionProvider.getSelection();
		}
		// With no provider, or a selection that is not text, an empty selection at offset 0 is
		// used instead.
		return new TextSelection(0, 0);
	}


	public boolean isEnabledState(TextSelection selection) {
		// The action reports itself enabled for any selection. Whether it applies is decided only
		// when it runs.
		return true;
	}

}

/*
 * Inserts a business workflow skeleton at the caret when the enclosing empty-comment-line check
 * allows it, then moves the caret past the inserted text.
 */
package com.thoughtworks.twist.eclipse.ui.editor.actions.insert;

import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.core.editor.action.TwistAction;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.TextSelection;

public class InsertListAction extends ActionOnEmptyLine implements TwistAction {
	public InsertListAction(Editor editor) {
		super("Business Workflow", editor);
	}

	@Override
	public String getText() {
		return "Insert a Business Workflow";
	}

	@Override
	protected void insertAt(TextSelection selection) {
		int selectionOffset = selection.getOffset();
		try {
			// A zero-length replace is a pure insertion: any selected text stays in place and the
			// skeleton goes in front of it.
			editor.getTextViewer().getDocument().replace(selectionOffset, 0, insertionText());
		} catch (BadLocationException e) {
			throw new RuntimeException(e);
		}
		// The caret lands right after the trailing #; with a one-character delimiter the text is
		// 15 characters long, so an insertion at offset 10 leaves the caret at 25.
		editor.setCaretPosition(selectionOffset + insertionText().length());
	}

	private String insertionText() {
		return "New Workflow:" + newLine() + "#";
	}
}

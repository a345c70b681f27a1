/*
 * Bolds the selected comment text with Ctrl+B by applying a transform built from the bold
 * fragment's start marker to the selected range.
 */
package com.thoughtworks.twist.eclipse.ui.editor.actions;

import com.thoughtworks.twist.core.fragments.Bold;
import com.thoughtworks.twist.core.utils.StringTransformation;
import com.thoughtworks.twist.eclipse.core.editor.Editor;

import org.eclipse.jface.text.TextSelection;
import org.eclipse.swt.SWT;

public class BoldAction extends AbstractMarkupFormatAction {

	private static final StringTransformation LEADING_CHARACTER_BASED_TRANSFORM = new LeadingFragmentBasedTransfrom(Bold.start());

	public BoldAction(Editor editor) {
		super(editor);
	}

	@Override
	protected void performAction(TextSelection selection) {
		// An empty selection is ignored, so pressing the key with nothing selected leaves the
		// document unchanged.
		if (selection.getLength() > 0)
			editor.updateDocument(selection.getOffset(),
				selection.getLength(), LEADING_CHARACTER_BASED_TRANSFORM);
	}

	@Override
	public String getText() {
		return "Make Bold";
	}

	public int getAccelerator() {
		return SWT.CTRL + 'B';
	}

}

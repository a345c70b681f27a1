/*
 * Delegates each comment callback to a shared EditOnCommentDetector and records whether the edit
 * is in that comment and a heading has been seen.
 */
package com.thoughtworks.twist.eclipse.core.editor.action;

import com.thoughtworks.twist.core.elements.Comment;
import com.thoughtworks.twist.core.elements.DefaultElementProcessor;

public final class EditOnHeaderDetector extends DefaultElementProcessor {
	private boolean doit = false;
	private final EditOnCommentDetector editOnCommentDetector;

	public EditOnHeaderDetector(EditOnCommentDetector editOnCommentDetector) {
		this.editOnCommentDetector = editOnCommentDetector;
	}

	public void comment(int absoluteLineNumber, Comment comment) {
		editOnCommentDetector.comment(absoluteLineNumber, comment);
		// The heading flag only reflects headerLine calls made on the shared detector before this
		// comment arrives.
		doit = editOnCommentDetector.isComment() && editOnCommentDetector.isHeading();
	}

	public boolean isHeaderComment() {
		return doit;
	}
}

/*
 * An element processor that reports true once any comment element has been delivered to it, with
 * no check of position.
 */
package com.thoughtworks.twist.eclipse.core.editor.action;

import com.thoughtworks.twist.core.elements.Comment;
import com.thoughtworks.twist.core.elements.DefaultElementProcessor;

public final class EditOnCommentLineDetector extends DefaultElementProcessor {
	boolean doit = false;

	public void comment(int absoluteLineNumber, Comment comment) {
		doit = true;
	}

	public boolean canPerform() {
		return doit;
	}
}

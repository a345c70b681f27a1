/*
 * An element processor that records whether the line being edited falls within a comment element,
 * and whether a heading element was seen. A scenario walk calls headerLine and comment, and
 * callers then read isComment and isHeading; EditOnHeaderDetector combines the two.
 */
package com.thoughtworks.twist.eclipse.core.editor.action;

import com.thoughtworks.twist.core.NewLine;
import com.thoughtworks.twist.core.elements.Comment;
import com.thoughtworks.twist.core.elements.DefaultElementProcessor;
import com.thoughtworks.twist.core.fragments.Heading;

public final class EditOnCommentDetector extends DefaultElementProcessor {
	private boolean doit = false;
	private final int lineBeingEdited;
	/**
	 * Once set by headerLine it stays true for the life of this detector.
	 */
	private boolean isHeading;
	private final NewLine newLine;

	public EditOnCommentDetector(int startLine, NewLine newLine) {
		this.lineBeingEdited = startLine;
		this.newLine = newLine;
	}
	
	public void headerLine(int offset, Heading heading) {
		isHeading = true;
	}

	public void comment(int absoluteLineNumber, Comment comment) {
		// Each comment callback overwrites the result, so after a walk over several comments only
		// the last one decides isComment.
		doit = isActionWithinAComment(absoluteLineNumber, comment);
	}

	private boolean isActionWithinAComment(int absoluteLineNumber, Comment comment) {
		if (lineBeingEdited >= absoluteLineNumber && 
				lineBeingEdited <= comment.actualEndLineNumber()) return true;
		return false;
	}

	public boolean isComment() {
		return doit;
	}

	public boolean isHeading() {
		return isHeading;
	}
}

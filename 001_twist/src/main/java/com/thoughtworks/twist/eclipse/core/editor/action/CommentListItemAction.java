/*
 * A toggle action that disables or re-enables execution of the list items (workflow steps) in the
 * editor's current selection. Each query reads the selected range from the text viewer and asks
 * the scenario for the lines in that range. It then checks whether any line is a ListItem and
 * whether all of them are already CommentedListItems. run picks an uncomment or comment strategy
 * from that check and rewrites the covered lines through the editor, then refreshes.
 */
package com.thoughtworks.twist.eclipse.core.editor.action;

import com.thoughtworks.twist.core.LinesInRange;
import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.line.CommentedListItem;
import com.thoughtworks.twist.core.line.Line;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.utils.CommentListItemTransformation;
import com.thoughtworks.twist.core.utils.CommentStrategy;
import com.thoughtworks.twist.core.utils.ListItemCommentStrategy;
import com.thoughtworks.twist.core.utils.StringTransformation;
import com.thoughtworks.twist.core.utils.UncommentStrategy;
import com.thoughtworks.twist.eclipse.core.editor.Editor;

import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.swt.graphics.Point;

public class CommentListItemAction extends Action implements TwistAction {

	private final Editor editor;

	public CommentListItemAction(Editor editor){
		this.editor = editor;
	}
	
	@Override
	public String getText() {
		// The label reads "Enable Execution" only when there are list items and all of them are
		// commented. Mixed or uncommented selections read "Disable Execution".
		if(selectionContainsWorkflowSteps() && selectionIsCommentedAlready()) {
			return "Enable Execution";
		}
		return "Disable Execution";
	}
	
	private boolean selectionContainsWorkflowSteps() {
		Point range = getSelectedRange();
		LinesInRange linesInRange = getLinesInRange(range.x, range.y);
		for (Iterator iter = linesInRange.getLines().iterator(); iter.hasNext();) {
			Line line = (Line)iter.next();
			if (line instanceof ListItem) {
				return true;
			}
		}
		return false;
	}

	public void run() {
		if (selectionIsCommentedAlready()) {
			UncommentSelection();
		} else {
			commentSelection();
		}
	}
	
	/**
	 * The selection argument is not used; enablement comes from the viewer's current selected
	 * range.
	 */
	public boolean isEnabledState(TextSelection selection) {
		if (selectionContainsWorkflowSteps())
			return true;
		return false;
	}


	/**
	 * Returns false at the first list item that is not commented. A range with no list items at
	 * all gives true, so run would choose uncommenting for it.
	 */
	private boolean selectionIsCommentedAlready() {
		Point range = getSelectedRange();
		LinesInRange linesInRange = getLinesInRange(range.x, range.y);
		for (Iterator iter = linesInRange.getLines().iterator(); iter.hasNext();) {
			Line line = (Line)iter.next();
			if(line instanceof ListItem && !(line instanceof CommentedListItem)) {
				return false;
			}
		}
		return true;
	}

	private LinesInRange getLinesInRange(int offset, int length) {
		return getScenario().linesInRange(offset, length);
	}

	private Scenario getScenario() {
		return editor.getScenario();
	}	

	private void UncommentSelection() {
		toggleCommentSelection(new UncommentStrategy());
	}

	private void commentSelection() {
		toggleCommentSelection(new CommentStrategy());
	}
	
	/**
	 * The edit covers whole lines: from the start of the line holding the selection start to the
	 * end of the line holding the selection end. The transformer is given the raw selection and
	 * produces the replacement text for that span.
	 */
	private void toggleCommentSelection(ListItemCommentStrategy commentStrategy) {
		int startOfLine = getScenario().actualStartOfLineFor(getSelectedRange().x);
		int endOfLine = getScenario().actualEndOfLineFor(getSelectedRange().x, getSelectedRange().y);
		int length = endOfLine - startOfLine;
		StringTransformation transformer = new CommentListItemTransformation(getScenario(), getSelectedRange().x, getSelectedRange().y, commentStrategy);
		editor.updateDocument(startOfLine, length, transformer);
		// The refresh runs after the document update so the view shows the new state of the lines.
		editor.refresh();
	}

	private Point getSelectedRange() {
		return editor.getTextViewer().getSelectedRange();
	}
}

/*
 * An element processor that, during a scenario walk, tracks where an edit falls relative to list
 * elements. It records whether the edit line lies inside a list, on a workflow title, or on a
 * workflow step or extracted concept line. The edit is given as a line number and a visual offset,
 * and other callbacks' offsets are mapped to line numbers through the same scenario before
 * comparison. EnableOnUnimplementedListStrategy reads the three flags after the walk.
 */
package com.thoughtworks.twist.eclipse.core.editor.action;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.VisualOffset;
import com.thoughtworks.twist.core.elements.DefaultElementProcessor;
import com.thoughtworks.twist.core.elements.List;
import com.thoughtworks.twist.core.line.ExtractedListItem;
import com.thoughtworks.twist.core.line.Line;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.line.WorkflowTitle;

public final class EditOnListDetector extends DefaultElementProcessor {
	private boolean doit = false;
	private final int lineOfEdit;
	private final int visualOffsetOfEdit;
	private final Scenario scenario;
	private boolean onWorkflowStep = false;
	private boolean isWorkflowTitle;
	private List workflow;
	private VisualOffset offsetOfEdit;

	public EditOnListDetector(int line, int visualOffsetOfEdit, Scenario scenario) {
		this.lineOfEdit = line;
		this.visualOffsetOfEdit = visualOffsetOfEdit;
		this.scenario = scenario;
		// The edit's visual offset is converted once here and reused by every title check.
		offsetOfEdit = scenario.visualOffsetFor(this.visualOffsetOfEdit);
	}

	public void list(int absoluteLineNumber, List list) {
		this.workflow = list;
		// The flag is only ever set, so once any list contains the edit line it stays true for
		// later lists.
		if (isWithinList(absoluteLineNumber, list)) {
			doit = true;
		}
	}

	public void workflowTitle(int offset, WorkflowTitle title) {
		// The first title that matches sticks; later titles are not tested after that.
		if (!isWorkflowTitle) {
			isWorkflowTitle = isEditOnLineAt(offset) && isBeforeColon(offset, title);
		}
	}

	public boolean canPerform() {
		return this.doit;
	}

	public boolean isEditOnWorkflowTitle() {
		return isWorkflowTitle;
	}
	
	public boolean isEditOnWorkflowStep() {
		return onWorkflowStep;
	}

	public void listItem(int visualOffset, ListItem item) {
		if (!onWorkflowStep) {
			onWorkflowStep = isEditOnLineAt(visualOffset);
		}
	}
	
	private boolean isEditOnLineAt(int visualOffset) {
		// A callback offset counts as a match when it maps to the same actual line number as the
		// edit.
		if (this.scenario.visualOffsetFor(visualOffset).toActualOffset().toLineNumber() == lineOfEdit) return true;
		return false;
	}

	private boolean isWithinList(int absoluteLineNumber, List list) {
		if (this.lineOfEdit >= absoluteLineNumber && 
				lineOfEdit <= list.actualEndLineNumber()) {
				return true;
		}
		return false;
	}
	
	private boolean isBeforeColon(int visualOffset, Line workflowTitle) {
		VisualOffset visual = scenario.visualOffsetFor(visualOffset);
		// The result is true when the edit offset is before the end of the title's line; the title
		// text itself is not inspected.
		VisualOffset endOfLine = visual.endOfLine (); 
		return offsetOfEdit.isBefore(endOfLine);
	}

	public void extractedConcept(int offsetAtLine, ExtractedListItem extractedListItem) {
		if (!onWorkflowStep) {
			onWorkflowStep = isEditOnLineAt(offsetAtLine);
		}
	}
}

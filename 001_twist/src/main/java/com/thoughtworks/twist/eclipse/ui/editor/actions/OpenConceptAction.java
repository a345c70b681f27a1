/*
 * Opens the concept behind the line the selection covers. isEnabledState with a Display checks
 * that the selected range spans exactly one line and that the line is an ExtractedListItem, and
 * caches that line. run later gives the cached line to a DefaultOpenExtractedConceptAction that
 * reports inline. run therefore relies on an earlier successful enablement check to have set
 * selectedLine.
 */
package com.thoughtworks.twist.eclipse.ui.editor.actions;

import com.thoughtworks.twist.core.LinesInRange;
import com.thoughtworks.twist.core.line.ExtractedListItem;
import com.thoughtworks.twist.core.line.Line;
import com.thoughtworks.twist.eclipse.core.editor.action.DefaultOpenExtractedConceptAction;
import com.thoughtworks.twist.eclipse.core.editor.action.TwistAction;
import com.thoughtworks.twist.eclipse.ui.editor.ScenarioEditor;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.swt.widgets.Display;

public class OpenConceptAction extends Action implements TwistAction {
	private final ScenarioEditor scenarioEditor;
	private final IProject project;
	/**
	 * Set only when isEnabledState returns true. A later failed check does not clear it, so it
	 * keeps the line from the last successful check.
	 */
	private ExtractedListItem selectedLine;

	public OpenConceptAction(IProject project, ScenarioEditor scenarioEditor) {
		this.project = project;
		this.scenarioEditor = scenarioEditor;
	}

	public boolean isEnabledState(TextSelection sel, Display display) {
		LinesInRange linesInRange = scenarioEditor.getScenario().linesInRange(sel.getOffset(), sel.getLength());
		if (onAConceptLine(linesInRange.getLines())) {
			selectedLine = (ExtractedListItem) linesInRange.getLines().get(0);
			return true;
		}
		return false;
	}

	private boolean onAConceptLine(List<Line> linesInRange) {
		// A selection spanning two lines, or a single line that is not an extracted item, leaves
		// the action disabled.
		if (linesInRange.size() == 1 && isConcept(linesInRange.get(0)))
			return true;
		return false;
	}

	private boolean isConcept(Line line) {
		return line instanceof ExtractedListItem;
	}

	public String getText() {
		return "Open Concept";
	}
	
	public void run() {
		DefaultOpenExtractedConceptAction createActionWithInlineReporting = DefaultOpenExtractedConceptAction.createActionWithInlineReporting(project, scenarioEditor);
		createActionWithInlineReporting.open(selectedLine);
	}

	public boolean isEnabledState(TextSelection sel) {
		return false;
	}
}

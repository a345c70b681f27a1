/*
 * Applies inline execution status to one step line: it looks up status info for a fixed visual
 * line and, when some is present, draws it on a line of an extracted concept.
 */
package com.thoughtworks.twist.eclipse.ui.editor;

import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.eclipse.core.editor.inlinereport.ScenarioPaintListener;
import com.thoughtworks.twist.eclipse.core.editor.inlinereport.StatusInfoAction;

public class LineStatusProvider {
	private final ScenarioPaintListener paintListener;
	private final int visualLine;
	
	public LineStatusProvider(int visualLineSelected, ScenarioPaintListener scenarioPaintListener) {
		visualLine = visualLineSelected;
		paintListener = scenarioPaintListener;
	}


	/**
	 * The paintListener parameter shadows the field: the field supplies the status lookup, while
	 * the parameter receives the run and applyStyles calls, so the two may be different listeners.
	 * List items that cannot execute get nothing.
	 */
	public void updatePaintListener(ScenarioPaintListener paintListener, int actualLineInExtractedConcept, ListItem listItem,
			int stepCount) {
		String stepText = listItem.workflowStep();
		StatusInfoAction statusInfoAction = this.paintListener.errorInfoAtLine(visualLine);
		if (!listItem.cantExecute() && lineHasStatusInfo(statusInfoAction)) {
			statusInfoAction.run(paintListener, actualLineInExtractedConcept, stepText, stepCount);
			paintListener.applyStyles(actualLineInExtractedConcept,stepText);
		}
	}
	
	private boolean lineHasStatusInfo(StatusInfoAction statusInfoAction) {
		if(statusInfoAction != null) {
			return true;
		}
		return false;
	}
}

/*
 * Drives a StyledText that holds a precondition sentence while it is being edited. Parameters are
 * parsed from the widget's text at construction and parsed again after each deletion. Verify
 * events reach disableParameterEdits, which hands any edit that touches a parameter to that
 * parameter along with a parse of the text before the change. They also reach
 * deleteExistingParameter, which removes a whole parameter and cancels the original keystroke. The
 * click and drag handlers do nothing, and isWithinParameter always answers false.
 */
package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import java.util.List;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.VerifyEvent;

public class PreconditionDialogSentence implements DialogSentence {
	private final StyledText methodNameText;
	/**
	 * Parse used only by deleteExistingParameter; deleteParameter refreshes it, but ordinary
	 * typing does not.
	 */
	private List<DialogParameterPart> existingParameters;

	public PreconditionDialogSentence(StyledText methodNameText) {
		this.methodNameText = methodNameText;
		existingParameters = new DialogSentenceParameterParser().parse(methodNameText.getText());
	}

	public void expandSelectionOnDoubleClick(MouseEvent e) {

	}

	public void moveSelectedTextOnDrag(DropTargetEvent event, final DragSource source) {
	}

	public void expandSelectionOnSingleClick(MouseEvent e, String initialText) {

	}

	/**
	 * @param e
	 *            the verify event for the pending change
	 * @param initialText
	 *            the text before any change is made
	 */
	public void disableParameterEdits(VerifyEvent e, String initialText) {
		// Parsed fresh from the widget's current text instead of using the field, which is only
		// refreshed after a deletion and so can lag behind typed text.
		List<DialogParameterPart> existingParameters = new DialogSentenceParameterParser()
				.parse(methodNameText.getText());
		for (DialogParameterPart parameter : existingParameters) {
			// An edit is passed on when either end of the edit falls inside the parameter, or when
			// the parameter lies wholly inside the edit range, e.g. replacing offsets 2..10 over a
			// parameter spanning 4..6.
			if (parameter.contains(e.start) || parameter.contains(e.end) || parameter.containedIn(e.start, e.end)) {
				parameter.handleVerifyEvent(e, new DialogSentenceParameterParser().parse(initialText));
			}
		}
	}

	public void deleteExistingParameter(final VerifyEvent e, String initialText) {
		ParameterDeletionDetector paramDeleteDetector = new ParameterDeletionDetector();
		if (!paramDeleteDetector.isDelete(e)) {
			return;
		}
		DialogParameterPart paramToDelete = null;
		for (DialogParameterPart parameter : existingParameters) {
			// Only the first parameter that the detector accepts is removed; the loop stops there.
			if (paramDeleteDetector.canDeleteParameter(e, parameter.start, parameter.end)) {
				paramToDelete = parameter;
				break;
			}
		}
		if (paramToDelete != null) {
			deleteParameter(paramToDelete);
			// Setting doit to false cancels the pending keystroke, so the only change to the text
			// is the parameter removal.
			e.doit = false;
		}
	}

	private void deleteParameter(DialogParameterPart paramToDelete) {
		// Replacing the range with an empty string shifts every later offset left by (end -
		// start), so existingParameters is re-parsed from the new text to pick up current positions.
		methodNameText.replaceTextRange(paramToDelete.start, paramToDelete.end - paramToDelete.start, "");
		existingParameters.remove(paramToDelete);
		existingParameters = new DialogSentenceParameterParser().parse(methodNameText.getText());
	}

	public boolean isWithinParameter(int start) {
		return false;
	}
}

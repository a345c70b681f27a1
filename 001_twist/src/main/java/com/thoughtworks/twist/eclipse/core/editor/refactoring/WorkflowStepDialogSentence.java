/*
 * Tracks the parameters in a rename dialog's step text and keeps edits, clicks and drags
 * consistent with them. The parameters are parsed once from the control's text at construction,
 * and later only deleteParameter changes that list. parameterInformations and parameterOrderChange
 * compare a new step text with those parameters to tell which were kept, added, moved or removed.
 * The event handlers keep parameter text from partial edits and select whole parameters.
 */
package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.refactoring.ParameterInformation;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Point;

class WorkflowStepDialogSentence implements DialogSentence {

    List<DialogParameterPart> existingParameters;
    protected final StyledText methodNameControl;

    public WorkflowStepDialogSentence(StyledText methodNameText) {
        this.methodNameControl = methodNameText;
        existingParameters = new DialogSentenceParameterParser().parse(methodNameText.getText());
    }

    /**
     * Kept and added entries come first, in the new text's order, then removed ones. E.g. old a, b
     * and new b, c give b as existing (old 1, new 0), c as added (new 1) and a as removed (old 0).
     */
    public List<ParameterInformation> parameterInformations(String newName) {
        List<ParameterInformation> info = new ArrayList<ParameterInformation>();
        List<DialogParameterPart> newParameters = new DialogSentenceParameterParser().parse(newName);
        
        addParametersInformationInNewParameters(info, newParameters);
        markUnpresentParametersAsRemoved(info, newParameters);

        return info;
    }
    
    private void addParametersInformationInNewParameters(
			List<ParameterInformation> info, List<DialogParameterPart> newParameters) {
    	int counter = 0;
        for (DialogParameterPart parameter : newParameters) {
        	if(existingParameters.contains(parameter))
        		info.add(new ExistingParameterInformation(parameter.text.replaceAll("\\s*\"\\s*", ""), existingParameters.indexOf(parameter), counter));
        	else
        		info.add(new AddedParameterInformation(parameter.text.replaceAll("\\s*\"\\s*", ""), counter));
        	counter++;
        }
	}

	private void markUnpresentParametersAsRemoved(
			List<ParameterInformation> info,
			List<DialogParameterPart> newParameters) {
		for (DialogParameterPart parameter : existingParameters) 
        	if(!newParameters.contains(parameter))
        		info.add(new RemovedParameterInformation(parameter.text, existingParameters.indexOf(parameter)));
	}

	/**
	 * Gives each new parameter's old index, or -1 for a new one, e.g. old a, b and new b, a give
	 * [1, 0].
	 */
	public List<Integer> parameterOrderChange(String newName) {
		List<Integer> indicies = new ArrayList<Integer>();
		for (DialogParameterPart parameter : new DialogSentenceParameterParser().parse(newName)) 
			indicies.add(existingParameters.indexOf(parameter));
		return indicies;
	}

    public void moveSelectedTextOnDrag(DropTargetEvent event, DragSource source) {
        // Drops the drag if the caret is inside a parameter but not at its start.
        for (DialogParameterPart parameter : existingParameters) {
            if (parameter.contains(methodNameControl.getCaretOffset())
                    && parameter.start != methodNameControl.getCaretOffset())
                return;
        }
        // -1 in the drag source's data means there is nothing to move.
        int offsetOfStart = ((Integer) source.getData()).intValue();
        if (offsetOfStart == -1)
            return;
        // Removes the dragged text first, then inserts it at the caret offset as it stands after
        // the removal.
        this.methodNameControl.replaceTextRange(offsetOfStart, ((String) event.data).length(), "");
        this.methodNameControl.replaceTextRange(this.methodNameControl.getCaretOffset(), 0, (String) event.data);
    }

    public void disableParameterEdits(VerifyEvent e, String initialText) {
        for (DialogParameterPart parameter : existingParameters) {
            // Each parameter covering the edited range judges the edit against the initial text's
            // parameters.
            if (parameter.containedIn(e.start, e.end))
                parameter.handleVerifyEvent(e, new DialogSentenceParameterParser().parse(initialText));
        }
    }

    public void expandSelectionOnSingleClick(MouseEvent e, String initialText) {
        int offset = offsetAtLocation(new Point(e.x, e.y));
        // A single click selects a parameter only if the initial text had it too; a double click
        // selects any current parameter.
        List<DialogParameterPart> intialSentenceParameter = new DialogSentenceParameterParser().parse(initialText);
        selectParameterOnOffset(offset, intialSentenceParameter);
    }

    public void expandSelectionOnDoubleClick(MouseEvent e) {
        int offset = offsetAtLocation(new Point(e.x, e.y));
        selectParameterOnOffset(offset, existingParameters);
    }
    
    private void selectParameterOnOffset(int offset, List<DialogParameterPart> parameters) {
        for (DialogParameterPart parameter : existingParameters) {
            if (parameter.contains(offset) && parameters.contains(parameter))
                parameter.setSelection(methodNameControl);
        }
    }

    protected int offsetAtLocation(Point point) {
        try {
            return this.methodNameControl.getOffsetAtLocation(point);
        } catch (Exception e) {
            // StyledText throws when the point is not over a character; a point with positive x
            // and y then maps to the end of the text, any other point to 0.
            return (point.x > 0 && point.y > 0) ? this.methodNameControl.getText().length() : 0;
        }
    }

    public void deleteExistingParameter(VerifyEvent e, String initialText) {
        ParameterDeletionDetector paramDeleteDetector = new ParameterDeletionDetector();
        if(!paramDeleteDetector.isDelete(e))
            return;
        DialogParameterPart paramToDelete = null;
        for (DialogParameterPart parameter : existingParameters) {
            // Only the first parameter the detector lets the edit delete is removed, as a whole,
            // and e.doit = false cancels the keystroke's own edit.
            if(paramDeleteDetector.canDeleteParameter(e, parameter.start, parameter.end)) {
                paramToDelete = parameter;
                break;
            }
        }
        if(paramToDelete != null) {
            deleteParameter(paramToDelete);
            e.doit = false;
        }
    }

    private void deleteParameter(DialogParameterPart paramToDelete) {
        this.methodNameControl.replaceTextRange(paramToDelete.start, paramToDelete.end - paramToDelete.start, "");
        existingParameters.remove(paramToDelete);
    }

    public boolean isWithinParameter(int start) {
        for (DialogParameterPart parameter : existingParameters) {
			// Checks the one-character range starting at the offset.
			if(parameter.containedIn(start, start + 1))
				return true;
		}
        return false;
	}

}

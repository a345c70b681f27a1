/*
 * Vetoes keystrokes while the caret sits within or at the boundary of a dynamic parameter in a
 * precondition widget, so that parameter cannot be edited directly. Cursor-movement keys still
 * pass through. For an empty sentence the listener returns without touching the event.
 */
package com.thoughtworks.twist.eclipse.ui.editor.header.widgets.preconditions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;

public class PreconditionKeyListener implements VerifyKeyListener{

	private final PreconditionWidget widget;

	public PreconditionKeyListener(PreconditionWidget widget) {
		this.widget = widget;
	}

	public void verifyKey(VerifyEvent event) {
		// With an empty sentence, event.doit keeps whatever value it already had.
		if (widget.asSentence().length() <= 0) 
			return;
		
		if (caretAtDynamicParameter() && !keyCodeIsACursorMovement(event.keyCode)) {
			event.doit = false;
			return;
		} else
			event.doit = true;
	}

	private boolean caretAtDynamicParameter() {
	    int actualOffset = widget.getStyledText().getCaretOffset();
	    // The widget's check also counts the boundary, so a caret placed just after a dynamic
	    // parameter also blocks typing.
	    if (widget.isDynamicParameterAt(actualOffset))
	    	return true;
	    return false;
    }
		
	private boolean keyCodeIsACursorMovement(int keyCode) {
		switch (keyCode) {
		case SWT.ARROW_DOWN: case SWT.ARROW_UP: case SWT.ARROW_LEFT: case SWT.ARROW_RIGHT: 
		case SWT.HOME: case SWT.END: case SWT.PAGE_DOWN: case SWT.PAGE_UP: 
		// Insert is grouped with the movement keys, so it is allowed at a dynamic parameter.
		case SWT.INSERT:
			return true;
		}
		return false;
	}
	
}

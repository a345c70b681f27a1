/*
 * Declares what a rename dialog's sentence must provide for SWT drag, verify and mouse events,
 * plus an offset query telling whether a position falls inside a parameter.
 */
package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.VerifyEvent;

public interface DialogSentence {
	void moveSelectedTextOnDrag(DropTargetEvent event, DragSource dragSource);

	void disableParameterEdits(VerifyEvent event, String currentText);

	void deleteExistingParameter(VerifyEvent event, String currentText);

	void expandSelectionOnSingleClick(MouseEvent event, String currentText);

	void expandSelectionOnDoubleClick(MouseEvent event);

	boolean isWithinParameter(int offset);
}

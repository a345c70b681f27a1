/*
 * Forwards mouse releases in a StyledText widget to an EditorInteractionListener as text offsets,
 * reporting them through its mouseDown method; presses and double-clicks are ignored.
 */
package com.thoughtworks.twist.eclipse.ui.editor;

import com.thoughtworks.twist.eclipse.core.editor.EditorInteractionListener;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Point;

public class EditorInteractionAdapter implements MouseListener {
	private final EditorInteractionListener editorListener;
	private final StyledText styledText;

	public EditorInteractionAdapter(EditorInteractionListener editorListener, StyledText styledText) {
		this.editorListener = editorListener;
		this.styledText = styledText;
	}

	public void mouseDoubleClick(MouseEvent e) {
	}

	public void mouseDown(MouseEvent e) {
	}

	public void mouseUp(MouseEvent e) {
		try {
			// getOffsetAtLocation throws IllegalArgumentException when the point lies outside the
			// text, so clicks on empty space are dropped silently.
			int offset = styledText.getOffsetAtLocation(new Point(e.x, e.y));
			editorListener.mouseDown(offset);
		} catch (IllegalArgumentException e1) {
		}
	}
}

/*
 * Callback told which line the mouse was pressed on. It is registered through
 * Editor.addInteractionListener.
 */
package com.thoughtworks.twist.eclipse.core.editor;

public interface EditorInteractionListener {
	void mouseDown(int line);
}

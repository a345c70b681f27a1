/*
 * Callback used by precondition widgets to report a click on a parameter.
 */
package com.thoughtworks.twist.eclipse.ui.editor.header.widgets.preconditions;

import com.thoughtworks.twist.eclipse.ui.views.ClickedParameter;

public interface WidgetListener {
	void mouseClickedAt(ClickedParameter clickedParameter);
}

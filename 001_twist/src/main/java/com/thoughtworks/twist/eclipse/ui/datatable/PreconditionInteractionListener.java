/*
 * Callback for a mouse press on a clicked parameter.
 */
package com.thoughtworks.twist.eclipse.ui.datatable;

import com.thoughtworks.twist.eclipse.ui.views.ClickedParameter;

public interface PreconditionInteractionListener {
    void mouseDown(ClickedParameter clickedParameter);
}

/*
 * Action that can compute its own enabled state from the current text selection.
 */
package com.thoughtworks.twist.eclipse.core.editor.action;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.TextSelection;

public interface TwistAction extends IAction {

    public boolean isEnabledState(TextSelection selection);

}

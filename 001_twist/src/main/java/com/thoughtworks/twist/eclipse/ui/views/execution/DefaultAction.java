/*
 * Plain JFace action with only a label, used for context-menu entries that have no behaviour of
 * their own.
 */
package com.thoughtworks.twist.eclipse.ui.views.execution;

import org.eclipse.jface.action.Action;

class DefaultAction extends Action {

    DefaultAction(String string) {
        super(string);
    }

}

/*
 * Supplies a list of dropdown actions, each a DropdownAction, to its callers.
 */
package com.thoughtworks.twist.eclipse.ui.editor.header.widgets.tags;

import com.thoughtworks.twist.eclipse.ui.editor.header.widgets.DropdownAction;

import java.util.List;

public interface ActionProvider {

    List<DropdownAction> actions();

}

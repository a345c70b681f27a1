/*
 * Puts the execution-toggle action under the list section of the context menu, and disables it
 * when an attribute around the selection is reported.
 */
package com.thoughtworks.twist.eclipse.core.editor.action;

import com.thoughtworks.twist.core.fragments.Attribute;
import com.thoughtworks.twist.eclipse.core.editor.Editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;

public class ListActionGroup extends TwistActionGroup {

    private List<IAction> potentialActions = new ArrayList<IAction>();

    public ListActionGroup(Editor editor) {
        super(editor);
        addAction(editor, "com.thoughtworks.twist.eclipse.core.ToggleExecution", potentialActions);
    }

    @Override
    protected String getGroupID(IAction action) {
        return PopulateContextMenu.LIST_GROUP;
    }

    @Override
    public void updateActions(Attribute attribute) {
        // Assumes index 0 holds the toggle action, which is present only when the editor returned
        // an action for that ID; the attribute itself is not inspected.
        potentialActions.get(0).setEnabled(false);
    }

    @Override
    protected List<IAction> getActions() {
        return potentialActions;
    }
}

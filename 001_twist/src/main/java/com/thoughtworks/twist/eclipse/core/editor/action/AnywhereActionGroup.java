/*
 * An action group that gathers three editor actions under the single "anywhere" group ID: insert a
 * new data table, add a parameter to a data table, and the Java organize-imports action, each
 * looked up by ID from the editor.
 */
package com.thoughtworks.twist.eclipse.core.editor.action;

import com.thoughtworks.twist.core.fragments.Attribute;
import com.thoughtworks.twist.eclipse.core.editor.Editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;

public class AnywhereActionGroup extends TwistActionGroup {

    private List<IAction> potentialActions = new ArrayList<IAction>();

    public AnywhereActionGroup(Editor editor) {
        super(editor);
        potentialActions.add(editor.getAction(ActionConstants.INSERT_NEW_DATA_TABLE));
        potentialActions.add(editor.getAction(ActionConstants.ADD_PARAMETER_TO_DATA_TABLE));
        // This ID belongs to the Java tooling, not to ActionConstants, so it only resolves if the
        // editor has an action registered under it.
        potentialActions.add(editor.getAction("org.eclipse.jdt.ui.edit.text.java.organize.imports"));
    }

    protected String getGroupID(IAction action) {
        return "anywhere";
    }

    /**
     * The suffixDecoration argument is not read; each call disables only the first list entry, the
     * new-data-table action.
     */
    public void updateActions(Attribute suffixDecoration) {
        potentialActions.get(0).setEnabled(false);
    }

    protected List<IAction> getActions() {
        return potentialActions;
    }
}

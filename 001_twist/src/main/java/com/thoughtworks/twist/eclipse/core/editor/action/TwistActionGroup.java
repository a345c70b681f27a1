/*
 * Base for the context-menu action groups. Subclasses supply the action list and the section ID.
 * fillContextMenu with a selection wraps each action in a MenuActionDecorator and enables it from
 * the selection when it is a TwistAction. It then appends the action to that section.
 */
package com.thoughtworks.twist.eclipse.core.editor.action;

import com.thoughtworks.twist.core.fragments.Attribute;
import com.thoughtworks.twist.eclipse.core.editor.Editor;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.ui.actions.ActionGroup;

public abstract class TwistActionGroup extends ActionGroup {

    protected Editor editor;

    public TwistActionGroup(Editor editor) {
        this.editor = editor;
    }

    @Override
    public void fillContextMenu(IMenuManager menu) {

    }

    public void fillContextMenu(IMenuManager menu, TextSelection selection) {
        for (IAction action :  getActions()) {
            MenuActionDecorator actionDecorator = new MenuActionDecorator(action);
            if (action instanceof TwistAction) {
                boolean isEnabled = ((TwistAction) action).isEnabledState(selection);
                actionDecorator.setEnabled(isEnabled);
            }
            if (action != null)
                addActionToGroup(menu, getGroupID(actionDecorator), actionDecorator, selection);
        }
    }

    protected abstract List<IAction> getActions();

    public void updateActions(Attribute attribute) {
    }

    /**
     * Hook for subclasses; the default ignores the selection and appends to the named section,
     * which must already exist in the menu or JFace throws.
     */
    protected void addActionToGroup(IMenuManager menu, String group, IAction action, TextSelection selection) {
        menu.appendToGroup(group, action);
    }

    protected abstract String getGroupID(IAction action);

    /**
     * Actions the editor does not provide (null) are skipped rather than added.
     */
    protected void addAction(Editor editor, String actionID, List<IAction> actions) {
        IAction action = editor.getAction(actionID);
        if (action != null) {
            actions.add(action);
        }
    }
}

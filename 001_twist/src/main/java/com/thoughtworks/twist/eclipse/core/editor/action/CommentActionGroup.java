/*
 * An action group that puts six actions under the single "comment" group ID. It creates bold,
 * italic and heading actions itself and looks up list and column-binding insert actions from the
 * editor. updateActions only switches off the first of them.
 */
package com.thoughtworks.twist.eclipse.core.editor.action;

import com.thoughtworks.twist.core.fragments.Attribute;
import com.thoughtworks.twist.eclipse.core.editor.Editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;

public class CommentActionGroup extends TwistActionGroup {

    private List<IAction> potentialActions = new ArrayList<IAction>();

    public CommentActionGroup(Editor editor) {
        super(editor);
        // Bold, italic and heading are built here, so their enablement follows the
        // non-empty-selection rule. The last three are whatever the editor has registered under
        // those IDs.
        potentialActions.add(
                new TwistEditorAction(ActionConstants.BOLD, EnablementStrategy.ENABLE_WHEN_TEXT_SELECTION_NOT_EMPTY, editor));
        potentialActions.add(
                new TwistEditorAction(ActionConstants.ITALIC, EnablementStrategy.ENABLE_WHEN_TEXT_SELECTION_NOT_EMPTY, editor));
        potentialActions.add(
                new TwistEditorAction(ActionConstants.HEADING, EnablementStrategy.ENABLE_WHEN_TEXT_SELECTION_NOT_EMPTY, editor));
        potentialActions.add(
                editor.getAction(ActionConstants.INSERT_LIST));
        potentialActions.add(
                editor.getAction(ActionConstants.INSERT_NEW_TABLE));
        potentialActions.add(
                editor.getAction(ActionConstants.INSERT_EXISTING_TABLE));
    }

    protected String getGroupID(IAction action) {
        return "comment";
    }

    /**
     * The argument is ignored; only index 0, the bold action, is disabled on each call. Reordering
     * the constructor's adds changes which action this turns off.
     */
    public void updateActions(Attribute suffixDecoration) {
        potentialActions.get(0).setEnabled(false);
    }

    protected List<IAction> getActions() {
        return potentialActions;
    }

}
